/*
 * newInstance makes one wrapper on the first call and returns that same object afterwards;
 * onCreate keeps the given activity, replacing any earlier one, and logs.
 */
package com.mibetix.purchase;

import android.app.Activity;
import android.util.Log;

public class IAPLenovoWrapper {
    private static final String TAG = "IAPLenovoWrapper";
    private static IAPLenovoWrapper _wrapper = null;
    private Activity _activity = null;

    public static IAPLenovoWrapper newInstance() {
        if (_wrapper == null) {
            _wrapper = new IAPLenovoWrapper();
        }
        return _wrapper;
    }

    public void onCreate(Activity activity) {
        _activity = activity;
        Log.d(TAG, "onCreate");
    }
}
