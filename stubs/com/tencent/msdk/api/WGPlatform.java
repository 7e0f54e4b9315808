// Stand-in for Tencent MSDK's WGPlatform: signs in only the account a test or run hands to setAccount
// and answers the observer on the main thread.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.io.File;
import java.util.Vector;

public class WGPlatform {
    private static final String TAG = "WGPlatform";
    private static Activity sActivity = null;
    private static WGPlatformObserver sObserver = null;
    private static LoginRet sAccount = null;
    private static PersonInfo sPerson = null;
    private static LoginRet sRecord = null;

    // Set-up for tests and runs only: the one account that can sign in (a null platform: none),
    // with its tokens of types 2 and 3 and the person the my-info queries return. Drops the last login.
    public static void setAccount(EPlatform platform, String openId, String token2, String token3,
            String pf, String pfKey, PersonInfo person) {
        LoginRet a = null;
        if (platform != null) {
            a = new LoginRet(platform.val(), 0, "");
            a.open_id = openId;
            a.pf = pf;
            a.pf_key = pfKey;
            a.token.add(new TokenRet(2, token2));
            a.token.add(new TokenRet(3, token3));
        }
        sAccount = a;
        sPerson = person;
        sRecord = null;
    }

    /**
     * baseInfo is ignored, while MSDK reads the QQ and Weixin app ids and keys from it.
     */
    public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
        sActivity = activity;
    }

    public static boolean IsDifferentActivity(Activity activity) {
        return sActivity != null && sActivity != activity && !sActivity.isFinishing() && !sActivity.isDestroyed();
    }

    /**
     * The body is empty, while MSDK sets the QQ permissions that login asks for.
     */
    public static void WGSetPermission(int permission) {}

    public static void WGSetObserver(WGPlatformObserver observer) {
        sObserver = observer;
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        if (platform != EPlatform.ePlatform_Weixin || sActivity == null)
            return false;
        try {
            // Every platform but Weixin gives false, even QQ when it is installed, while MSDK
            // checks QQ as well.
            sActivity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ePlatform_None takes the account's own platform. No fitting account: 2002 for Weixin, else 1001.
    public static void WGLogin(EPlatform platform) {
        if (sAccount != null && (platform == EPlatform.ePlatform_None || platform.val() == sAccount.platform)) {
            sRecord = sAccount;
            WGLoginWithLocalInfo();
        } else {
            deliver(new LoginRet(platform.val(), platform == EPlatform.ePlatform_Weixin ? 2002 : 1001,
                    "no account for " + platform));
        }
    }

    /**
     * No QR code is shown, unlike MSDK; the login goes exactly as WGLogin does.
     */
    public static void WGQrCodeLogin(EPlatform platform) {
        WGLogin(platform);
    }

    public static void WGLoginWithLocalInfo() {
        if (sRecord != null) {
            LoginRet ret = new LoginRet();
            WGGetLoginRecord(ret);
            deliver(ret);
        }
    }

    public static void WGGetLoginRecord(LoginRet ret) {
        if (sRecord == null) {
            ret.flag = -1;
            ret.desc = "no login record";
            return;
        }
        ret.platform = sRecord.platform;
        ret.flag = 0;
        ret.desc = "";
        ret.open_id = sRecord.open_id;
        ret.pf = sRecord.pf;
        ret.pf_key = sRecord.pf_key;
        ret.token = new Vector<TokenRet>(sRecord.token);
    }

    public static void WGLogout() {
        sRecord = null;
    }

    public static void WGQueryQQMyInfo() {
        queryMyInfo(EPlatform.ePlatform_QQ);
    }

    public static void WGQueryWXMyInfo() {
        queryMyInfo(EPlatform.ePlatform_Weixin);
    }

    private static void queryMyInfo(EPlatform platform) {
        RelationRet ret = new RelationRet();
        ret.platform = platform.val();
        if (sRecord != null && sRecord.platform == ret.platform) {
            if (sPerson != null)
                ret.persons.add(sPerson);
        } else {
            ret.flag = -1;
            ret.desc = "not logged in on " + platform;
        }
        deliver(ret);
    }

    /**
     * Nothing reaches Weixin, unlike MSDK, which opens Weixin to share; only a ShareRet is
     * delivered.
     */
    public static void WGSendToWeixin(String title, String desc, String imageUrl, byte[] thumb, int thumbLen,
            String ext) {
        share(thumb != null && thumbLen > 0, "text " + title);
    }

    public static void WGSendToWeixinWithUrl(eWechatScene scene, String title, String desc, String url,
            String imageUrl, byte[] thumb, int thumbLen, String ext) {
        share(scene != null && !TextUtils.isEmpty(url) && thumb != null && thumbLen > 0, "link " + url);
    }

    public static void WGSendToWeixinWithPhoto(eWechatScene scene, String tag, byte[] photo, int photoLen) {
        share(scene != null && photo != null && photoLen > 0, "photo of " + photoLen + " bytes");
    }

    public static void WGSendToWeixinWithPhotoPath(eWechatScene scene, String tag, String path, String url,
            String action) {
        share(scene != null && path != null && new File(path).length() > 0, "photo " + path);
    }

    // flag 0 when logged in on Weixin with something to send, else -1.
    private static void share(boolean hasData, String what) {
        ShareRet ret = new ShareRet();
        ret.platform = EPlatform.ePlatform_Weixin.val();
        boolean onWeixin = sRecord != null && sRecord.platform == ret.platform;
        ret.flag = onWeixin && hasData ? 0 : -1;
        ret.desc = !onWeixin ? "not logged in on Weixin" : hasData ? "sent " + what : "nothing to send";
        Log.d(TAG, "share " + what + ": " + ret);
        deliver(ret);
    }

    // Intent extras: "flag" and "platform" (ints), "desc"; "fromHall" (boolean) marks a hall launch.
    public static boolean wakeUpFromHall(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("fromHall", false))
            return false;
        handleCallback(intent);
        return true;
    }

    public static void handleCallback(Intent intent) {
        if (intent == null || !intent.hasExtra("flag"))
            return;
        WakeupRet ret = new WakeupRet();
        ret.flag = intent.getIntExtra("flag", 0);
        ret.platform = intent.getIntExtra("platform", 0);
        if (intent.getStringExtra("desc") != null)
            ret.desc = intent.getStringExtra("desc");
        deliver(ret);
    }

    private static void deliver(final Object ret) {
        final WGPlatformObserver o = sObserver;
        if (o == null)
            return;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (ret instanceof LoginRet)
                    o.OnLoginNotify((LoginRet) ret);
                else if (ret instanceof RelationRet)
                    o.OnRelationNotify((RelationRet) ret);
                else if (ret instanceof ShareRet)
                    o.OnShareNotify((ShareRet) ret);
                else
                    o.OnWakeupNotify((WakeupRet) ret);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The body is empty, while MSDK needs this call to complete a QQ login.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public static void onPause() {}
    public static void onResume() {}
    public static void onRestart() {}
    public static void onStop() {}

    public static void onDestory(Activity activity) {
        if (activity == sActivity)
            sActivity = null;
    }
}
