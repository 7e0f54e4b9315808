/*
 * Serves as the common base for payment wrappers. Each subclass constructor registers itself as
 * the object getInstance returns and captures the current AppActivity. Subclasses implement
 * initPayment and startPayment, while finishing, restoring and activity results do nothing by
 * default. Helpers build purchase JSON tagged with the subclass's platform name, make order ids,
 * and send results and step events to the game.
 */
package com.mibetix.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mibetix.client.jni.DeviceManager;
import com.mibetix.jellyblast.AppActivity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the payment wrappers. Results reach the game through DeviceManager.nativeCall:
 * "payCallback" with the purchase JSON, "IAPBiData" with each step of a payment.
 */
public abstract class IAPWrapper {
    public static final Integer ERR_ITEM_NULL = 1;
    public static final Integer ERR_INIT_ERROR = 2;

    private static final String TAG = "IAPWrapper";

    // the wrapper the game pays through: the last one created
    private static IAPWrapper _instance = null;

    /**
     * Captured once at construction: a wrapper built before AppActivity's onCreate holds null, and
     * one that outlives the activity keeps the old one.
     */
    protected Activity _activity;
    protected String _platform = "";
    protected boolean _inited = false;
    protected String _orderID = "";

    protected IAPWrapper() {
        _activity = AppActivity.getInstance();
        _instance = this;
    }

    public static IAPWrapper getInstance() {
        return _instance;
    }

    public abstract void initPayment();

    public abstract void startPayment(String extraJson);

    public void finishPayment(String payCode, String msgId) {
    }

    public void restorePayment() {
    }

    public boolean getInited() {
        return _inited;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected String getPayChannel() {
        return "0";
    }

    protected String getOrderID() {
        // The 32 hex digits of a random UUID with the dashes removed, so 123e4567-e89b-… becomes
        // 123e4567e89b…; each call gives a fresh value.
        return UUID.randomUUID().toString().replace("-", "");
    }

    protected String getErrorDesc(int errorCode) {
        // The Integer constants are unboxed, so codes compare by value: 1 gives "item not found",
        // 2 "payment not initialized", and 5 "unknown error 5".
        if (errorCode == ERR_ITEM_NULL) {
            return "item not found";
        } else if (errorCode == ERR_INIT_ERROR) {
            return "payment not initialized";
        }
        return "unknown error " + errorCode;
    }

    protected String buildPurchaseJson(String result, String reason, String productID, String orderID,
                                       String signature, String receipt) {
        // JSONObject.put drops a key whose value is null, so a null signature or receipt is left
        // out rather than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("platform", _platform);
            json.put("result", result);
            json.put("reason", reason);
            json.put("productID", productID);
            json.put("orderID", orderID);
            json.put("signature", signature);
            json.put("receipt", receipt);
        } catch (JSONException e) {
            // On failure the keys put so far are kept and this partial object is returned.
            Log.e(TAG, "build json error:" + e.getMessage());
        }
        return json.toString();
    }

    protected void nativePayCallback(String purchaseJson) {
        DeviceManager.nativeCall("payCallback", purchaseJson);
    }

    protected void sendIAPBiData(String action, String productID) {
        // A step with no error sends code 0 and an empty message.
        sendIAPBiData(action, productID, 0, "");
    }

    protected void sendIAPBiData(String action, String productID, int errorCode, String errorMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", _platform);
            // "0" unless a subclass overrides getPayChannel.
            json.put("payChannel", getPayChannel());
            json.put("action", action);
            json.put("productID", productID);
            json.put("errorCode", errorCode);
            json.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            Log.e(TAG, "build json error:" + e.getMessage());
        }
        DeviceManager.nativeCall("IAPBiData", json.toString());
    }
}
