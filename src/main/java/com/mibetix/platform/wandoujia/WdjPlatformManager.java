/*
 * Lazily created singleton whose resume and pause calls only log; it keeps no state, and the
 * context passed in is not stored.
 */
package com.mibetix.platform.wandoujia;

import android.content.Context;
import android.util.Log;

public class WdjPlatformManager {
    private static final String TAG = "WdjPlatformManager";
    private static WdjPlatformManager _instance = null;

    public static WdjPlatformManager getInstance() {
        if (_instance == null) {
            _instance = new WdjPlatformManager();
        }
        return _instance;
    }

    public void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public void onPause(Context context) {
        Log.d(TAG, "onPause");
    }
}
