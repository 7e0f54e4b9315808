/*
 * Lazily created singleton that stores the activity and handler given to onCreate and logs
 * onCreate and onResume.
 */
package com.mibetix.platform.anzhi;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AnzhiPlatformManager {
    private static final String TAG = "AnzhiPlatformManager";
    private static AnzhiPlatformManager _instance = null;
    private Activity _activity = null;
    private Handler _handler = null;

    public static AnzhiPlatformManager getInstance() {
        if (_instance == null) {
            _instance = new AnzhiPlatformManager();
        }
        return _instance;
    }

    /**
     * A later call replaces both the activity and the handler from any earlier one.
     */
    public void onCreate(Activity activity, Handler handler) {
        _activity = activity;
        _handler = handler;
        Log.d(TAG, "onCreate");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }
}
