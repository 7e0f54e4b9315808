/*
 * Lazily created singleton whose only state is an initialized flag: init sets it, onDestroy clears
 * it, and onResume and onPause just log its current value.
 */
package com.mibetix.platform;

import android.util.Log;

public class BaiduPlatformManager {
    private static final String TAG = "BaiduPlatformManager";
    private static BaiduPlatformManager _instance = null;
    /**
     * Starts false, so a resume or pause before init logs inited=false; an init after onDestroy
     * sets it again.
     */
    private boolean _inited = false;

    public static BaiduPlatformManager getInstance() {
        if (_instance == null) {
            _instance = new BaiduPlatformManager();
        }
        return _instance;
    }

    public void init() {
        _inited = true;
        Log.d(TAG, "init");
    }

    public void onResume() {
        Log.d(TAG, "onResume inited=" + _inited);
    }

    public void onPause() {
        Log.d(TAG, "onPause inited=" + _inited);
    }

    public void onDestroy() {
        _inited = false;
        Log.d(TAG, "onDestroy");
    }
}
