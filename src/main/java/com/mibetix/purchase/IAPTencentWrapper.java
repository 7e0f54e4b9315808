/*
 * Every newInstance call returns one shared wrapper, which stores the session values passed to
 * initMidas and logs the session id, type and open id. Each initMidas call replaces all seven
 * values.
 */
package com.mibetix.purchase;

import android.util.Log;

public class IAPTencentWrapper {
    private static final String TAG = "IAPTencentWrapper";
    private static IAPTencentWrapper _wrapper = null;

    // the Midas payment session of the logged-in user
    private String _openId = "";
    private String _openKey = "";
    private String _sessionId = "";
    private String _sessionType = "";
    private String _pf = "";
    private String _pfKey = "";
    /**
     * Starts false, and the strings start empty, until initMidas sets them.
     */
    private boolean _weixin = false;

    public static IAPTencentWrapper newInstance() {
        if (_wrapper == null) {
            _wrapper = new IAPTencentWrapper();
        }
        return _wrapper;
    }

    public void initMidas(String openId, String openKey, String sessionId, String sessionType,
                          String pf, String pfKey, boolean weixin) {
        _openId = openId;
        _openKey = openKey;
        _sessionId = sessionId;
        _sessionType = sessionType;
        _pf = pf;
        _pfKey = pfKey;
        _weixin = weixin;
        // The open key and pf key are kept out of this log line.
        Log.d(TAG, "initMidas " + sessionId + "/" + sessionType + " openid=" + openId);
    }
}
