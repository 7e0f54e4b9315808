// Stand-in for China Unicom's payment SDK loader: it keeps the result listener it is handed.
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
    private static Utils sInstance = null;
    private UnipayPayResultListener listener = null;

    public interface UnipayPayResultListener {
        void PayResult(String paycode, int flag, int flag2, String error);
    }

    public static Utils getInstances() {
        if (sInstance == null) {
            sInstance = new Utils();
        }
        return sInstance;
    }

    public void initSDK(Context context, UnipayPayResultListener listener) {
        this.listener = listener;
        Log.d("Utils", "initSDK " + context.getPackageName());
    }
}
