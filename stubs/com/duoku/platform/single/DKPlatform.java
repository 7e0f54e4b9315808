// Stand-in for Baidu's single-game SDK (billing and sign-in): init hands the callback the SDK's answer.
package com.duoku.platform.single;

import android.app.Activity;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;

public class DKPlatform {
    private static DKPlatform sInstance = null;
    private static String sInitAnswer = "{\"function_code\":5001}";

    public static DKPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new DKPlatform();
        }
        return sInstance;
    }

    // set-up, for tests and runs: the answer init gives instead of a successful init (5001)
    public static void setInitAnswer(String answer) {
        sInitAnswer = answer;
    }

    public void init(Activity activity, boolean flag, DKPlatformSettings.SdkMode mode, Object arg4, Object arg5,
            IDKSDKCallBack callback) {
        Log.d("DKPlatform", "init " + activity.getPackageName() + " " + mode);
        callback.onResponse(sInitAnswer);
    }
}
