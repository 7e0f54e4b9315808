/*
 * Receives MSDK callbacks once MSDKManager.onCreate registers it as the observer, and passes
 * login, relation and share results to the MSDKManager instance, which turns them into native
 * calls. Wake-up notifications with flags 3001 to 3003 start a new login on the platform named in
 * the wake-up. That login uses WeChat QR-code login when the app is missing, and lets the SDK
 * choose for any other platform. Card, location and feedback notifications are ignored.
 */
package com.mibetix.platform.yingyongbao;

import android.util.Log;

import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MsdkCallback implements WGPlatformObserver {
    private final String TAG = "MsdkCallback";

    MsdkCallback() {
    }

    @Override
    public void OnAddWXCardNotify(CardRet ret) {

    }

    @Override
    public void OnLocationNotify(RelationRet ret) {

    }
    
    @Override
    public void OnLocationGotNotify(LocationRet ret){
    	
    }
    
    @Override
    public void OnFeedbackNotify(int platform, String url) {
    	
    }

    @Override
    public String OnCrashExtMessageNotify()
    {
    	// Supplies extra crash-report text: a fixed prefix followed by the current local time in
    	// yyyy-MM-dd HH:mm:ss.
    	Date dt = new Date();
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	return "new Upload extra crashing message for rqd1.7.8 on "+format.format(dt);
    }

    @Override
    public void OnLoginNotify(LoginRet ret) {
    	MSDKManager.getInstance().loginResult(ret);
    }

    @Override
    public void OnRelationNotify(RelationRet ret) {
    	MSDKManager.getInstance().getUserInfoResult(ret);
    }

    @Override
    public void OnShareNotify(ShareRet ret) {
    	MSDKManager.getInstance().shareResult(ret);
    }

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.d(TAG, "OnWakeupNotify:" + ret.toString() + ":flag:" + ret.flag + ";desc:" + ret.desc + ";platform:" + ret.platform);
        // Other wake-up flags leave the current session as it is.
        switch (ret.flag) {
            case 3001:
            case 3002:
            case 3003:
            	if (ret.platform == EPlatform.ePlatform_QQ.val()) {
                    WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
                } else if (ret.platform == EPlatform.ePlatform_Weixin.val()) {
                    if (!WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin))
                        WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_Weixin);
                    else 
                        WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
                } else {
                    WGPlatform.WGLogin(EPlatform.ePlatform_None);
                }
                break;
            default:
                break;
        }
	}

}
