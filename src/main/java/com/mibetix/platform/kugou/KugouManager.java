/*
 * Lazily created singleton that holds the activity between onCreate and onDestroy; both calls log.
 */
package com.mibetix.platform.kugou;

import android.app.Activity;
import android.util.Log;

public class KugouManager {
    private static final String TAG = "KugouManager";
    private static KugouManager _instance = null;
    private Activity _activity = null;

    public static KugouManager getInstance() {
        if (_instance == null) {
            _instance = new KugouManager();
        }
        return _instance;
    }

    public void onCreate(Activity activity) {
        _activity = activity;
        Log.d(TAG, "onCreate");
    }

    public void onDestroy() {
        // Dropping the reference lets the destroyed activity be collected while the singleton
        // lives on.
        _activity = null;
        Log.d(TAG, "onDestroy");
    }
}
