/*
 * Connects the game's native layer to MSDK for login, the player profile and WeChat sharing,
 * through one lazily created instance. onCreate must run first: it stores the activity and handler
 * that later calls use, and it registers MsdkCallback, which sends SDK results back into
 * loginResult, getUserInfoResult and shareResult. A login moves through login, loginResult (which
 * also starts payment setup), getUserInfo and getUserInfoResult. _loginStatus records the current
 * stage so that onResume can report a stalled callback. Each outcome goes to native code as a JSON
 * string through DeviceManager.nativeCall.
 */
package com.mibetix.platform.yingyongbao;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibetix.client.jni.DeviceManager;
import com.mibetix.purchase.IAPTencentWrapper;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKManager{
	private static MSDKManager _instance = null;
	private static final String TAG = "MSDKManager";
	private static final String LOGIN_KEY = "com.tencent.tmgp.jellyblast";
	public static final String LOGIN_SUCCESS = "1";
	public static final String LOGIN_FAIL = "0";
	public static final int TIME_OUT_FLAG = -99;
	private final String _platform = "yingyongbao";
	/**
	 * Time of the last onPause in seconds since the epoch; 0 means the app was never paused, and
	 * that turns off the auto-login check in onResume.
	 */
	private Long _pauseTime = 0L;
	private Handler _handler = null;
	private Activity _activity = null;
	/**
	 * Starts at -1, and loginResult ignores callbacks until login() has run; the timeout in
	 * onResume only acts at stages 0 and 2.
	 */
	private int _loginStatus = -1;// 0:login 1:logined 2:get user info 3:user info received
	/**
	 * Open id from the last successful login, cleared by login(); getUserJsonObj falls back to it
	 * when the profile query gives no usable id.
	 */
	private String _openID = "";
	/**
	 * Read from the stored AccountModeKey; when true, loginResult stops after payment setup and
	 * reports nothing to native code.
	 */
	private boolean _autoLogin = false;
    
	private MSDKManager() {
	}

	/**
	 * Loads a thumbnail and returns it as JPEG bytes at quality 85, trying the APK assets first
	 * and then a file-system path if opening the asset throws. Returns null when neither exists; a
	 * failure while compressing is logged and also returns null.
	 */
	private byte[] getBytes(String thumbImageName) {
		AssetManager am = _activity.getResources().getAssets();
		Log.d(TAG, TAG + "thumb image name is " + thumbImageName);
		Bitmap b = null;
		try {
			InputStream is = am.open(thumbImageName);
			b = BitmapFactory.decodeStream(is);
			is.close();
			
		} catch (Exception e) {
			
			Log.d(TAG, TAG + e.getMessage());
			
			// not an asset, fall back to a file path
			File f = new File(thumbImageName);
			if (!f.exists())
				return null;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			b = BitmapFactory.decodeFile(thumbImageName, options);
		}
		byte[] bytes = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 85, out);
			bytes = out.toByteArray();
			out.close();
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		}
		return bytes;
	}


	public static MSDKManager getInstance() {
		if (_instance == null)
			_instance = new MSDKManager();
		return _instance;
	}
	
    public static Boolean isWXAppInstalled(){
        if(WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin))
        	return true;
        return false;
    }
    
	/**
	 * Sends a login outcome to native code under loginAction; if building the JSON fails, it sends
	 * a minimal object with result "0" so native code still gets an answer.
	 */
	private void nativeLoginCall(String result, String messageInfo, int flag){
		String jsonInfo = "";
		try {
			JSONObject json = new JSONObject();
			json.put("platform", _platform);
			json.put("platformType", _platform);
			json.put("result", result);
			json.put("messageInfo", messageInfo);
			json.put("flag", flag);
			jsonInfo = json.toString();
		} catch (JSONException ex) {
			Log.e(TAG, "build json error:" + ex.getMessage());
			jsonInfo = "{\"platform\":\"" + _platform + "\",\"result\":\"0\"}";
		}
		DeviceManager.nativeCall("loginAction", jsonInfo);
	}
    
    /**
     * Reads the SDK's stored login record; a nonzero flag means there is no valid record, so the
     * result is ePlatform_None.
     */
    public EPlatform getPlatform() {
        LoginRet ret = new LoginRet();
        WGPlatform.WGGetLoginRecord(ret);
        if (ret.flag == 0) {
            return EPlatform.getEnum(ret.platform);
        }
        return EPlatform.ePlatform_None;
    }

    /**
     * Sets stage 2 and asks the SDK for the player's profile on QQ or WeChat; on any other
     * platform no query is sent.
     */
    public void getUserInfo() {
    	_loginStatus = 2;
        if (getPlatform() == EPlatform.ePlatform_QQ) {
            WGPlatform.WGQueryQQMyInfo();
        } else if (getPlatform() == EPlatform.ePlatform_Weixin) {
            WGPlatform.WGQueryWXMyInfo();
        }
    }
    
	public void getUserInfoResult(RelationRet ret){
		_loginStatus = 3;
		String platformType = "";
		if(getPlatform() == EPlatform.ePlatform_QQ) {
			platformType = "sina";
		} else {
			platformType = "fb";
		}
		DeviceManager.nativeCall("getUserAction",getUserJsonObj(platformType, ret));
	}
    
    /**
     * Builds the getUserAction payload. Result is "1" in two cases: the query succeeded with at
     * least one person, and the first person fills data; or an open id was cached at login, and
     * data then holds only that id. Example: a timed-out query with flag -99, after a login that
     * stored "abc", gives data {"id":"abc"} and result "1".
     */
    public String getUserJsonObj(String platform, RelationRet ret) {
        String userInfoString = "";
        try {
            String result = "0";
            JSONObject json = new JSONObject();
            json.put("platformName", platform);
            if (null != ret && ret.flag == -33333) {
                json.putOpt("flag", String.valueOf(ret.flag));
            }
            JSONObject userInfo = new JSONObject();
            json.put("data", userInfo);
            boolean loginSucc = (null != ret && ret.flag == 0 && ret.persons.size() >= 1);
            if (loginSucc) {
            	String openId = ret.persons.get(0).openId;
                // An empty open id in the profile falls back to the id cached at login.
                userInfo.putOpt("id", TextUtils.isEmpty(openId) ? _openID : openId);
                String userName = ret.persons.get(0).nickName;
				// strip emoji and other symbols
				userName = userName.replaceAll("\\p{So}+","");
                userInfo.putOpt("name", userName);// 昵称
                userInfo.putOpt("nick", userName);// 昵称
                userInfo.putOpt("sex", ret.persons.get(0).gender);
                userInfo.putOpt("area", ret.persons.get(0).city);// 地区
                userInfo.putOpt("avatar", ret.persons.get(0).pictureSmall);// 头像
                userInfo.putOpt("icon", ret.persons.get(0).pictureMiddle);// 头像
       
                result = "1";
            } else if (!TextUtils.isEmpty(_openID)){
            	result = "1";
            	userInfo.putOpt("id", _openID);
            }
            json.put("result", result);
            userInfoString = json.toString();
        } catch (JSONException ex) {
            Log.e(TAG, "build json error:" + ex.getMessage());
            userInfoString = "{\"platform\":\"" + platform + "\",\"result\":\"0\"}";
            ex.printStackTrace();
        }
        return userInfoString;
    }
    
    /**
     * If a valid login record exists, takes the access token from it (type 2 for QQ, type 3 for
     * WeChat) and sets up Midas payment with that platform's session id and type. The loop does
     * not stop at the first match, so the last matching token wins; with no record, nothing is set
     * up.
     */
    public void letUserLogin() {
        LoginRet ret = new LoginRet();
        WGPlatform.WGGetLoginRecord(ret);
        if (ret.flag == 0) {
        	if (ret.platform == WeGame.QQPLATID) {
        		 // 为qq授权登录时，获取token的逻辑
	            String access_token = "";
	            for (int i = 0; i < ret.token.size(); i++) {
	                TokenRet token = ret.token.elementAt(i);
	                switch (token.type) {
	                    case 2:
	                        access_token = token.value;
	                        break;
	                    default:
	                        break;
	                }
	            }
               IAPTencentWrapper.newInstance().initMidas(ret.open_id, access_token, "openid", "kp_actoken", ret.pf, ret.pf_key, false);
	        } else if (ret.platform == WeGame.WXPLATID) {
	            String access_token = "";
	            for (int i = 0; i < ret.token.size(); i++) {
	                TokenRet token = ret.token.elementAt(i);
	                switch (token.type) {
	                    case 3:
	                        access_token = token.value;
	                        break;
	                    default:
	                        break;
	                }
	            }
                IAPTencentWrapper.newInstance().initMidas(ret.open_id, access_token, "hy_gameid", "wc_actoken", ret.pf, ret.pf_key, true);
	        }
        }
    }

	/**
	 * Starts a login: clears the cached open id, sets stage 0 and picks the platform from stored
	 * preferences. Auto-login mode or a stored None lets the SDK choose. A stored QQ or WeChat
	 * value logs in there, using QR-code login when the WeChat app is missing. Any other stored
	 * value starts no login.
	 */
	public void login(){
		_loginStatus = 0;
		_openID = "";
		_autoLogin = (Cocos2dxHelper.getIntegerForKey("AccountModeKey", -1) == 1);
		
		int platformType = Cocos2dxHelper.getIntegerForKey(LOGIN_KEY, 0);
		Log.e(TAG, "start login, type=" + platformType);
		if (_autoLogin || platformType == EPlatform.ePlatform_None.val()) {
			WGPlatform.WGLogin(EPlatform.ePlatform_None);
		} else if (platformType == EPlatform.ePlatform_QQ.val()) {
			WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
		} else if (platformType == EPlatform.ePlatform_Weixin.val()) {
			if (!WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin))
				WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_Weixin);
			else 
				WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
		}
	}

	/**
	 * Handles the SDK login callback, including the timeouts that onResume builds itself. Flags 0,
	 * 2005 and 3004 count as success: the open id is cached and reported, the stored platform key
	 * is set to 0 and the profile query starts. Every other flag reports failure and stores -1 in
	 * that key.
	 */
	public void loginResult(LoginRet ret){
		if(_loginStatus == -1)
			return;

		_loginStatus = 1;
		// Payment setup runs before the auto-login check, so silent logins set it up too.
		letUserLogin();
		
		if(_autoLogin)
			return;
		
		if(ret == null) {
			nativeLoginCall(LOGIN_FAIL, "", -1);
			return;
		}
		
		switch (ret.flag) {
		  case 0:
		  case 2005:
		  case 3004: {
				  // Toasts go through runOnUiThread, so this method can be called from a thread
				  // other than the UI thread.
				  _activity.runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
						  Toast.makeText(_activity, "授权成功", 500).show();
					  }
				  });
				  Log.d(TAG,"loginResult:open_id:"+ret.open_id);
				  _openID = ret.open_id;
				  nativeLoginCall(LOGIN_SUCCESS, ret.open_id, ret.flag);
				  Cocos2dxHelper.setIntegerForKey(LOGIN_KEY, 0);
				  getUserInfo();
			  }
			  break;
		  case TIME_OUT_FLAG:
		  case 1001:
		  case 2002:
				_activity.runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  Toast.makeText(_activity, "登录授权失败", 500).show();
				  }
				});
				Cocos2dxHelper.setIntegerForKey(LOGIN_KEY, -1);
				nativeLoginCall(LOGIN_FAIL, ret.desc, ret.flag);
				break;
		  default: {
			      Log.d(TAG, "loginResult ret.flag:" + ret.flag + ret.desc);
				  nativeLoginCall(LOGIN_FAIL, ret.desc, ret.flag);
				  Cocos2dxHelper.setIntegerForKey(LOGIN_KEY, -1);
			   break;
		 }
		}
	}
    
    public void logout() {
    	WGPlatform.WGLogout();
    }
    
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		WGPlatform.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A second game activity instance is finished at once. Otherwise the handler and activity are
	 * stored, the app credentials are chosen by package name and the SDK is initialised. The
	 * observer is registered before the launch intent is handed to the SDK, so results from that
	 * intent reach MsdkCallback.
	 */
	public void onCreate(Activity activity){
		if (WGPlatform.IsDifferentActivity(activity)) {
            Log.d(TAG,"Warning!Reduplicate game activity was detected.Activity will finish immediately.");
			activity.finish();
		} else {
			_handler = new Handler();
			_activity = activity;

			GDTManager.getInstance().onCreate(activity);

			MsdkBaseInfo baseInfo = new MsdkBaseInfo();
			if("com.mibetix.jelly.yingyongbao".equals(_activity.getPackageName())){
				baseInfo.qqAppId = "YOUR_QQ_APP_ID";
				baseInfo.qqAppKey = "YOUR_QQ_APP_KEY";
				baseInfo.wxAppId = "YOUR_WX_APP_ID";
				baseInfo.msdkKey = "YOUR_MSDK_KEY";
				baseInfo.offerId = "YOUR_OFFER_ID";
			} else {
				baseInfo.qqAppId = "YOUR_ALT_QQ_APP_ID";
				baseInfo.qqAppKey = "YOUR_ALT_QQ_APP_KEY";
				baseInfo.wxAppId = "YOUR_ALT_WX_APP_ID";
				baseInfo.msdkKey = "YOUR_ALT_MSDK_KEY";
				baseInfo.offerId = "YOUR_ALT_OFFER_ID";
			}
			WGPlatform.Initialized(_activity, baseInfo);
			WGPlatform.WGSetPermission(16777215);
			WGPlatform.WGSetObserver(new MsdkCallback());
            if (WGPlatform.wakeUpFromHall(_activity.getIntent())) {
                Log.d(TAG, "LoginPlatform is Hall");
            } else {
                Log.d(TAG, "LoginPlatform is not Hall");
                WGPlatform.handleCallback(_activity.getIntent());
            }
		}
	}
	
	public void onDestroy(){
		WGPlatform.onDestory(_activity);
	}
	
	public void onNewIntent(Intent intent){
		Log.d(TAG, "onNewIntent");
        if (WGPlatform.wakeUpFromHall(intent)) {
            Log.d(TAG, "LoginPlatform is Hall");
        } else {
            WGPlatform.handleCallback(intent);
        }
	}
	
	public void onPause(){
		WGPlatform.onPause();
		_pauseTime = System.currentTimeMillis() / 1000;
	}
	
	public void onRestart(){
		WGPlatform.onRestart();
	}
	
	public void onResume(){
		WGPlatform.onResume();
		
		// Only a login still at stage 0 when the app resumes schedules this check. 3000 ms later
		// it feeds a WeChat result with TIME_OUT_FLAG into loginResult, or into getUserInfoResult
		// if the flow has reached stage 2 by then.
		if(_loginStatus == 0) {
			// report a timeout if the login callback never arrives
			_handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(_loginStatus == 0) {
						LoginRet ret = new LoginRet(WeGame.WXPLATID, TIME_OUT_FLAG, "wechat callback timeout. >5s.");
						MSDKManager.getInstance().loginResult(ret);
					} else if (_loginStatus == 2) {
						RelationRet ret = new RelationRet();
						ret.platform = WeGame.WXPLATID;
						ret.flag = TIME_OUT_FLAG;
						ret.desc = "wechat callback timeout. >5s.";
						MSDKManager.getInstance().getUserInfoResult(ret);
					}
				}
			}, 3000);
		}
		
		// Logs in again from the saved session after more than 1800 seconds in the background; for
		// example, paused at 1000 s and resumed at 2901 s gives 1901 > 1800, so
		// WGLoginWithLocalInfo runs.
		if(_pauseTime != 0 && System.currentTimeMillis() / 1000 - _pauseTime > 30 * 60) {
			Log.d(TAG, "start auto login");
	    	WGPlatform.WGLoginWithLocalInfo();
	    } else
	    	Log.d(TAG, "do not start auto login");
	}
	
	public void onStop(){
		WGPlatform.onStop();
	}
	
	public void sendImageContent(int scene,final String title,final String description,final String url,final byte[] photoData){
		WGPlatform.WGSendToWeixinWithPhoto(eWechatScene.getEnum(scene), "MSG_PHOTO_DATA", photoData, photoData.length);
	}
	
	public void sendImageFile(int scene,final String title,final String description,final String url,final String photoDataPath){
		WGPlatform.WGSendToWeixinWithPhotoPath(eWechatScene.getEnum(scene), "MSG_PHOTO_PATH", photoDataPath, url, "WECHAT_SNS_JUMP_URL");
	}
	
	/**
	 * Shares a link only when a thumbnail loads; if getBytes returns null or no bytes, nothing is
	 * sent and the caller is not told.
	 */
	public void sendLinkContent(int scene,String title,String description,String thumbImageName,String url,String imageUrl){
		byte[] thumb = getBytes(thumbImageName);

		if (thumb != null && thumb.length > 0) {
			WGPlatform.WGSendToWeixinWithUrl(eWechatScene.getEnum(scene), title, description, url, imageUrl, thumb, thumb.length, "");
		}
	}
	
	/**
	 * Uses the same thumbnail rule as sendLinkContent, but sends to WeChat without a scene
	 * argument.
	 */
	public void sendTextContent(String title,String description,String thumbImageName,String url,String imageUrl) {
		byte[] thumb = getBytes(thumbImageName);

		if (thumb != null && thumb.length > 0) {
			WGPlatform.WGSendToWeixin(title, description, imageUrl, thumb, thumb.length, "");
		}
	}
	
	/**
	 * Sends the share outcome under callbackMessageResp, with errCode set to the absolute value of
	 * the flag, so flag -2 becomes "2"; a null result sends errCode "-33333".
	 */
	public void shareResult(ShareRet ret) {
		if(ret != null){
			final String jsonInfo = "{\"desc\":\"" + ret.toString() + "\",\"errCode\":\"" + Math.abs(ret.flag) + "\"}";
			DeviceManager.nativeCall("callbackMessageResp",jsonInfo);
		} else
			DeviceManager.nativeCall("callbackMessageResp", "{\"errCode\":\"-33333\"}");
	}
}
