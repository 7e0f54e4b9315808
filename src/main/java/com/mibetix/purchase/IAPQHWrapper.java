/*
 * Routes Qihoo purchases through QihooPlatformManager and passes itself along, so results can come
 * back through purchaseFinish and send360BiData, which forward to the inherited callback and BI
 * reporting.
 */
package com.mibetix.purchase;

import com.mibetix.platform.CrashManager;
import com.mibetix.platform.qihoo.QihooPlatformManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPQHWrapper extends IAPWrapper {

    private static IAPQHWrapper _wrapper = null;
    final String TAG = "IAPQHWrapper";

    private IAPQHWrapper() {
        _platform = "Qihoo";
    }

    public static IAPQHWrapper newInstance() {
        if (_wrapper == null) {
            _wrapper = new IAPQHWrapper();
        }
        return _wrapper;
    }

    @Override
    protected String getPayChannel() {
        return String.valueOf(5);
    }

    @Override
    public void initPayment() {
        // No SDK setup happens here; the wrapper counts as ready at once.
        _inited = true;
    }

    public void purchaseFinish(String status, String message, String productID, String orderID) {
        nativePayCallback(buildPurchaseJson(status, message, productID, orderID, "", ""));
    }

    public void send360BiData(String action, String productID, int errorCode, String errorMsg) {
        sendIAPBiData(action, productID, errorCode, errorMsg);
    }

    @Override
    public void startPayment(String extraJson) {
        CrashManager.setScene(5);

        String productID = "FewGoldGem";

        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            // optString with no default returns an empty string when productID is missing, so
            // "FewGoldGem" survives only when the JSON itself fails to parse.
            productID = jsonObject.optString("productID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendIAPBiData("start", productID);
        // The raw extraJson is passed on unchanged, together with getOrderID().
        QihooPlatformManager.getInstance().purchase(extraJson, this, getOrderID());
    }

}
