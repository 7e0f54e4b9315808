/*
 * newInstance returns one shared wrapper, whose only job is to log the request and result codes of
 * activity results; the data intent is not read.
 */
package com.mibetix.purchase;

import android.content.Intent;
import android.util.Log;

public class IAPiPayNowWrapper {
    private static final String TAG = "IAPiPayNowWrapper";
    private static IAPiPayNowWrapper _wrapper = null;

    public static IAPiPayNowWrapper newInstance() {
        if (_wrapper == null) {
            _wrapper = new IAPiPayNowWrapper();
        }
        return _wrapper;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
