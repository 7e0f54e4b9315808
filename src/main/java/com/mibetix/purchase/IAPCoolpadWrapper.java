/*
 * newInstance makes one wrapper on the first call and returns that same object afterwards;
 * onCreate keeps the given activity, replacing any earlier one, and logs.
 */
package com.mibetix.purchase;

import android.app.Activity;
import android.util.Log;

public class IAPCoolpadWrapper {
    private static final String TAG = "IAPCoolpadWrapper";
    private static IAPCoolpadWrapper _wrapper = null;
    private Activity _activity = null;

    public static IAPCoolpadWrapper newInstance() {
        if (_wrapper == null) {
            _wrapper = new IAPCoolpadWrapper();
        }
        return _wrapper;
    }

    public void onCreate(Activity activity) {
        _activity = activity;
        Log.d(TAG, "onCreate");
    }
}
