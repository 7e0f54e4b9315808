package com.mibetix.platform;

import android.util.Log;

public class VideoAdManager {
    private static final String TAG = "VideoAdManager";
    private static VideoAdManager _instance = null;

    public static VideoAdManager getInstance() {
        if (_instance == null) {
            _instance = new VideoAdManager();
        }
        return _instance;
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
