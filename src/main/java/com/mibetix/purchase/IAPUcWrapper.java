/*
 * The first newInstance call makes one shared wrapper, which keeps the activity from onCreate
 * until onDestroy clears it. Every lifecycle method logs its name and does nothing else.
 */
package com.mibetix.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class IAPUcWrapper {
    private static final String TAG = "IAPUcWrapper";
    private static IAPUcWrapper _wrapper = null;
    private Activity _activity = null;

    public static IAPUcWrapper newInstance() {
        if (_wrapper == null) {
            _wrapper = new IAPUcWrapper();
        }
        return _wrapper;
    }

    public void onCreate(Activity activity) {
        _activity = activity;
        Log.d(TAG, "onCreate");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    /**
     * The intent is neither stored nor logged.
     */
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        // Clearing the reference lets the destroyed activity be collected while the wrapper stays
        // alive.
        _activity = null;
        Log.d(TAG, "onDestroy");
    }
}
