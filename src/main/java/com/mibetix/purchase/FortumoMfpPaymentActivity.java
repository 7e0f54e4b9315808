/*
 * Reads a purchase JSON from the intent, shows its icon and text centered, and starts a Fortumo
 * payment with the service id, in-app secret and product name taken from that JSON. When Fortumo
 * answers, a result with billing status 2 is stored in shared preferences first; then every result
 * goes to IAPFortumoWrapper's payResult and the screen closes. The preferences keep a
 * comma-separated list of message ids under one key plus one signed JSON record under each message
 * id.
 */
package com.mibetix.purchase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetix.platform.CrashManager;
import com.mibetix.purchase.billing.MD5Util;

import mp.MpUtils;

import org.json.JSONException;
import org.json.JSONObject;

// The Fortumo payment screen that IAPFortumoWrapper starts: shows the product, pays through Fortumo,
// keeps a billed payment until the game finishes it and hands the result to the wrapper.
public class FortumoMfpPaymentActivity extends Activity {
    private static final String TAG = "FortumoMfpPaymentActivity";
    private static final String PREFS = "com.jellyblast.cmcm.fortumo.PREFS";
    private static final String CODES = "fortumo_payment_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject purchase;
        try {
            // A missing or malformed extra throws here; the error is logged and the activity ends
            // before any payment starts.
            purchase = new JSONObject(getIntent().getStringExtra("FrotumoMfpPurchaseJson"));
        } catch (Exception e) {
            CrashManager.catchException(e, TAG);
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(this);
        // The opt getters give 0 or "" for missing keys, so a sparse JSON still shows the screen
        // and passes empty strings to the payment.
        icon.setImageResource(purchase.optInt("iconInt"));
        layout.addView(icon);
        TextView text = new TextView(this);
        text.setText(purchase.optString("displayString"));
        layout.addView(text);
        setContentView(layout);

        MpUtils.pay(this, purchase.optString("serviceID"), purchase.optString("inAppSecret"),
                purchase.optString("productName"), new MpUtils.PaymentListener() {
            public void onPaymentResult(Bundle result) {
                // Only status 2 is stored; any other status skips the store but still reaches
                // payResult.
                if (result.getInt("billing_status") == 2) {
                    record(result);
                }
                // Runs after record, so the stored entry already exists when the wrapper handles
                // the result.
                IAPFortumoWrapper.newInstance().payResult(result);
                finish();
            }
        });
    }

    // where IAPFortumoWrapper.queryInventory and finishPayment read it, signed as queryInventory checks
    private void record(Bundle result) {
        String msgId = result.getString("message_id");
        String serviceId = result.getString("service_id");
        String payCode = result.getString("payment_code");
        String userId = result.getString("user_id");
        JSONObject json = new JSONObject();
        try {
            json.put("message_id", msgId);
            json.put("service_id", serviceId);
            json.put("payment_code", payCode);
            json.put("user_id", userId);
            // The MD5 of service id, payment code, user id and message id joined in that order
            // with no separator; the reader must join the same fields in the same order.
            json.put("sig", MD5Util.string2MD5(serviceId + payCode + userId + msgId));
        } catch (JSONException e) {
            CrashManager.catchException(e, TAG);
            return;
        }
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS, 0);
        // The first id is stored alone and later ones go after a comma, "a" then "a,b"; an id
        // already in the list is appended again.
        String codes = prefs.getString(CODES, "");
        // commit writes synchronously, so the record is saved before payResult and finish run.
        prefs.edit().putString(CODES, codes.equals("") ? msgId : codes + "," + msgId)
                .putString(msgId, json.toString()).commit();
    }
}
