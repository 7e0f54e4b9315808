/*
 * newInstance returns one shared wrapper, which keeps the activity given to onCreate and logs each
 * activity result's request and result codes.
 */
package com.mibetix.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class IAPVivoWrapper {
    private static final String TAG = "IAPVivoWrapper";
    private static IAPVivoWrapper _wrapper = null;
    private Activity _activity = null;

    public static IAPVivoWrapper newInstance() {
        if (_wrapper == null) {
            _wrapper = new IAPVivoWrapper();
        }
        return _wrapper;
    }

    public void onCreate(Activity activity) {
        _activity = activity;
        Log.d(TAG, "onCreate");
    }

    /**
     * The returned intent is not read; only the two codes reach the log.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
