/*
 * newInstance makes one wrapper on the first call and returns that same object afterwards;
 * resumePayRequest only logs.
 */
package com.mibetix.purchase;

import android.util.Log;

public class IAPAlipayQuickPayWrapper {
    private static final String TAG = "IAPAlipayQuickPayWrapper";
    private static IAPAlipayQuickPayWrapper _wrapper = null;

    public static IAPAlipayQuickPayWrapper newInstance() {
        if (_wrapper == null) {
            _wrapper = new IAPAlipayQuickPayWrapper();
        }
        return _wrapper;
    }

    public void resumePayRequest() {
        Log.d(TAG, "resumePayRequest");
    }
}
