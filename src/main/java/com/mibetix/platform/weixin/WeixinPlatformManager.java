/*
 * Lazily created singleton that keeps the context passed to registerToWx and a public inPaying
 * flag.
 */
package com.mibetix.platform.weixin;

import android.content.Context;
import android.util.Log;

public class WeixinPlatformManager {
    private static final String TAG = "WeixinPlatformManager";
    private static WeixinPlatformManager _instance = null;
    private Context _context = null;

    /**
     * Public and writable by any caller; within this class only resumePayRequest touches it,
     * setting it back to false.
     */
    public boolean inPaying = false;

    public static WeixinPlatformManager getInstance() {
        if (_instance == null) {
            _instance = new WeixinPlatformManager();
        }
        return _instance;
    }

    public void registerToWx(Context context) {
        _context = context;
        Log.d(TAG, "registerToWx");
    }

    public void resumePayRequest() {
        inPaying = false;
        Log.d(TAG, "resumePayRequest");
    }
}
