/*
 * Lazily created singleton that keeps the activity passed to onCreate and, for a purchase, only
 * writes the price, currency, product and channel to the debug log.
 */
package com.mibetix.platform;

import android.app.Activity;
import android.util.Log;

public class AppsFlyerManager {
    private static final String TAG = "AppsFlyerManager";
    private static AppsFlyerManager _instance = null;
    private Activity _activity = null;

    public static AppsFlyerManager getInstance() {
        if (_instance == null) {
            _instance = new AppsFlyerManager();
        }
        return _instance;
    }

    public void onCreate(Activity activity) {
        _activity = activity;
        Log.d(TAG, "onCreate");
    }

    public void trackEventPurchase(String price, String channel, String productID, String currency) {
        // The four strings are joined into one line, so a null argument shows as "null".
        Log.d(TAG, "purchase " + price + " " + currency + " " + productID + " via " + channel);
    }
}
