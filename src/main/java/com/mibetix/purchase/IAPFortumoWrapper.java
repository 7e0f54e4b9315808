/*
 * Runs a Fortumo carrier-billing purchase flow as a lazily created single instance of IAPWrapper.
 * initFortumoPurchaseData parses the product config into a static list and then checks stored
 * purchases through queryInventory. startPayment matches a product ID against that list, keeps the
 * matched entry and launches FortumoMfpPaymentActivity with its service settings. payResult then
 * reads the billing bundle and reports success, cancel or fail through nativePayCallback using
 * that kept entry. finishPayment drops one message ID from the SharedPreferences record and
 * rescans, so stored purchases are handed out one at a time; payment calls made before initPayment
 * succeeds only initialize, and the caller must repeat them.
 */
package com.mibetix.purchase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.mibetix.jellyblast.AppActivity;
import com.mibetix.platform.AppsFlyerManager;
import com.mibetix.platform.CrashManager;
import com.mibetix.platform.facebook.FacebookPlatformManager;
import com.mibetix.purchase.billing.MD5Util;

import java.util.ArrayList;
import java.util.List;

import mp.MpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fortumo_list 参数说明：
 * {
 *      "productID": "gold_0_99",                        # 道具 ID
 *      "serviceID": "<SERVICE_ID>",                     # Fortumo 服务 ID
 *      "inAppSecret": "<IN_APP_SECRET>",                # Fortumo 服务密钥
 *      "gold": 10010,                                   # 获取金币数量
 *      "price": "0.99",                                 # 金额，带小数点
 *      "currencySign": "USD"                            # 币种对应的货币符号
 * }
 */

public class IAPFortumoWrapper extends IAPWrapper{
    final static String TAG = "IAPFortumoWrapper";
    final String FT_CHANNEL = "Fortumo";
    private static IAPFortumoWrapper _wrapper = null;
    /**
     * Static product list built by initFortumoPurchaseData; startPayment treats null or empty as
     * having no Fortumo products.
     */
    private static List<FortumoMfpData> _fortumoDataList;
    /**
     * Entry chosen by the latest startPayment and read later by payResult and buildBehaviorJson;
     * it is set back to null at the start of each product lookup.
     */
    private FortumoMfpData _fortumoMfpData = null;
    /**
     * Order ID of the current payment; cleared at each startPayment and rebuilt only after a
     * product matches.
     */
    private String _orderID = "";

    /**
     * 获取单实例
     * @return IAPFortumoWrapper 单实例
     */
    public static IAPFortumoWrapper newInstance() {
        // The instance is created on first call and then reused, so fields such as _orderID and
        // _fortumoMfpData carry over between payments.
        if (_wrapper == null)
            _wrapper = new IAPFortumoWrapper();

        return _wrapper;
    }

    /**
     * 私有构造函数
     */
    private IAPFortumoWrapper() {
        _platform = "FortumoMfp";

        // _activity is inherited and is filled from AppActivity only when it is not already set.
        if (_activity == null) {
            _activity = AppActivity.getInstance();
        }
        // Stays false until initPayment enables the payment broadcast.
        _inited = false;
    }

    /**
     * 构建计费点行为日志的 JSON 串
     * @param iResult   计费请求的结果代码
     * @param strStep   计费请求的结果
     * @param strReason 针对计费请求结果的描述信息
     * @return String   返回构建的 JSON 串
     */
    private String buildBehaviorJson(int iResult, String strStep, String strReason) {
        // The product ID is left empty when no product has been selected yet.
        String strProductId = "";
        if (_fortumoMfpData != null)
            strProductId = _fortumoMfpData.getProductId();

        String strBehaviorJson;
        try {
            JSONObject jsonBehavior = new JSONObject();
            jsonBehavior.put("secendID", iResult);
            jsonBehavior.put("platform", _platform);
            jsonBehavior.put("result", strStep);
            jsonBehavior.put("reason", strReason);
            jsonBehavior.put("productID", strProductId);
            jsonBehavior.put("orderID", _orderID);

            strBehaviorJson = jsonBehavior.toString();
            Log.d(TAG, strBehaviorJson);
        } catch(JSONException ex) {
            CrashManager.catchException(ex, TAG);
            // Hand-built fallback used if put throws; it leaves out the numeric result code.
            strBehaviorJson = "{\"platform\":\""+_platform +
                                       "\",\"result\":\""+strStep +
                                       "\",\"reason\":\""+strReason +
                                       "\",\"productID\":\""+strProductId +
                                       "\",\"orderID\":\""+_orderID +
                                       "\"}";
        }

        return strBehaviorJson;
    }

    /**
     * 查询本地保存的购买记录，校验签名后回调兑现
     */
    public void queryInventory() {
        Log.d(TAG, "queryInventory");

        try {
            SharedPreferences purchaseInfo = _activity.getApplicationContext().getSharedPreferences(
                    "com.jellyblast.cmcm.fortumo.PREFS", 0);
            // fortumo_payment_code holds a comma-separated list of keys, each naming another entry
            // in the same preferences that stores one purchase as JSON; finishPayment removes keys
            // by message ID.
            String currentCredits = purchaseInfo.getString("fortumo_payment_code", "");
            Log.d(TAG, "currentCredits:" + currentCredits);
            if (!currentCredits.equals("")) {
                // For example "m1,m2" splits into the keys m1 and m2, read in that order.
                String[] codeArray = currentCredits.split(",");
                for (int i = 0; i < codeArray.length; i++) {
                    String _purchase = purchaseInfo.getString(codeArray[i], "");
                    if (!_purchase.equals("")) {
                        JSONObject jsonPurchase = new JSONObject(_purchase);
                        final String msgID = jsonPurchase.optString("message_id");
                        String serviceId = jsonPurchase.optString("service_id");
                        String sig = jsonPurchase.optString("sig");
                        String payCode = jsonPurchase.optString("payment_code");
                        String userID = jsonPurchase.optString("user_id");
                        String strProductId = "";
                        FortumoMfpData matchedData = null;
                        // A record is accepted only if its service_id matches a configured product
                        // and its sig equals the MD5 of service_id, payment_code, user_id and
                        // message_id joined in that order with no separator.
                        for (int j = 0; j < _fortumoDataList.size(); j++) {
                            if (serviceId.equals(_fortumoDataList.get(j).getServiceId())) {
                                String md5_temp = MD5Util.string2MD5(serviceId + payCode + userID + msgID);
                                if (sig.equals(md5_temp)) {
                                    strProductId = _fortumoDataList.get(j).getProductId();
                                    matchedData = _fortumoDataList.get(j);
                                    break;
                                }
                            }
                        }

                        // A record that fails the match or the signature check sends no callback
                        // and stays stored.
                        if(!strProductId.equals("")){
                            nativePayCallback(buildPurchaseJson("success", "", strProductId, payCode,"", _purchase));
                            FacebookPlatformManager.getInstance().logPurchaseFBEvent("fb_mobile_purchase",FT_CHANNEL,serviceId,strProductId,String.valueOf(matchedData.getPriceNum()),matchedData.getCurrency());
                        }

                        // The scan stops at the first non-empty record, verified or not; the next
                        // one is reached when finishPayment removes this key and calls
                        // queryInventory again.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A product list that has not been built yet or a malformed stored JSON ends the scan
            // here.
            CrashManager.catchException(e, TAG);
        }
    }

    /**
     * 处理计费点接口返回的结果
     */
    public void payResult(Bundle extras) {
        // Bundle strings that are missing come back as null and are passed on as they are.
        String creditAmount = extras.getString("credit_amount");
        String creditName = extras.getString("credit_name");
        String msgID = extras.getString("message_id");
        String paymentCode = extras.getString("payment_code");
        String strPayPrice = extras.getString("price_amount");
        String strPayCurrency = extras.getString("price_currency");
        String strPayName = extras.getString("product_name");
        String serviceId = extras.getString("service_id");
        String userId = extras.getString("user_id");
        // A missing billing_status reads as 0, so it is handled as a cancel.
        int billing_status = extras.getInt("billing_status");

        // Status 2 is handled as a completed payment, 0 as a cancel and any value other than 1 as
        // a failure; status 1 sends no callback.
        if (billing_status == 2) {
            // The bundle fields are repacked as the receipt JSON carried by the success callback.
            JSONObject jCredits = new JSONObject();
            try {
                jCredits.put("user_id", userId);
                jCredits.put("service_id", serviceId);
                jCredits.put("payment_code", paymentCode);
                jCredits.put("message_id", msgID);
                jCredits.put("billing_status", billing_status);
                jCredits.put("credit_amount", creditAmount);
                jCredits.put("credit_name", creditName);
                jCredits.put("price_amount", strPayPrice);
                jCredits.put("price_currency", strPayCurrency);
                jCredits.put("product_name", strPayName);

                // The product ID comes from the entry chosen in startPayment, not from the bundle.
                nativePayCallback(buildPurchaseJson("success", "", _fortumoMfpData.getProductId(), paymentCode, "",jCredits.toString()));

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // If put throws, the receipt is built by hand so the success callback still fires;
                // here billing_status is quoted as a string.
                String strErrorCreditJson = "{\"user_id\":\"" + userId +
                        "\",\"service_id\":\"" + serviceId + "\",\"payment_code\":\"" + paymentCode + "\",\"message_id\":\"" + msgID
                        + "\",\"billing_status\":\"" + billing_status + "\",\"credit_amount\":\"" + creditAmount + "\",\"credit_name\":\"" + creditName
                        + "\",\"price_amount\":\"" + strPayPrice + "\",\"price_currency\":\"" + strPayCurrency + "\",\"product_name\":\"" + strPayName + "\"}";

                nativePayCallback(buildPurchaseJson("success", "", _fortumoMfpData.getProductId(), paymentCode, "",strErrorCreditJson));
            }

            // AppsFlyer gets the price and currency from the bundle, while the Facebook event
            // below uses the configured price and currency.
            AppsFlyerManager.getInstance().trackEventPurchase(strPayPrice, "fortumo", _fortumoMfpData.getProductId(), strPayCurrency);

            FacebookPlatformManager.getInstance().logPurchaseFBEvent("fb_mobile_purchase",FT_CHANNEL,_fortumoMfpData.getServiceId(),_fortumoMfpData.getProductId(),String.valueOf(_fortumoMfpData.getPriceNum()),_fortumoMfpData.getCurrency());
        }else if(billing_status == 0){
            nativePayCallback(buildPurchaseJson("cancel", (_fortumoMfpData != null)? _fortumoMfpData.getProductId():"", "",  "", "", ""));
            if (_fortumoMfpData != null)
            {
                FacebookPlatformManager.getInstance().logPurchaseFBEvent("fb_mobile_purchase_cancel",FT_CHANNEL,_fortumoMfpData.getServiceId(),_fortumoMfpData.getProductId(),String.valueOf(_fortumoMfpData.getPriceNum()),_fortumoMfpData.getCurrency());
            }
        } else if (billing_status != 1){
            //User failed to make payment
            nativePayCallback(buildPurchaseJson("fail", (_fortumoMfpData != null) ? _fortumoMfpData.getProductId() : "", "", "", "", ""));
        }
    }

    /**
     * 完成消耗品的过程，从本地记录中移除对应的购买信息
     * @param payCode
     * @param msgId
     */
    @Override
    public void finishPayment(String payCode, String msgId) {
        SharedPreferences purchaseInfo = _activity.getApplicationContext().getSharedPreferences(
                "com.jellyblast.cmcm.fortumo.PREFS", 0);
        String currentCredits = purchaseInfo.getString("fortumo_payment_code", "");
        // The list is cut around the first occurrence of msgId, and the separator comma on one
        // side is dropped.
        if (currentCredits.contains(msgId)) {
            int indexPCode = currentCredits.indexOf(msgId);
            int length = msgId.length();
            String tempStr = currentCredits.substring(0, indexPCode);
            String tempStrBack = currentCredits.substring(indexPCode + length, currentCredits.length());

            // Last entry: "a,bb" with msgId "bb" gives tempStr "a," and an empty tail, and the
            // trailing comma is trimmed to leave "a".
            if ((indexPCode + length) == currentCredits.length() && tempStr.endsWith(",")) {
                tempStr = tempStr.substring(0, tempStr.length() - 1);
            } else {
                // Middle or first entry: "a,bb,c" leaves tempStr "a," and tail ",c", and the tail
                // becomes "c", giving "a,c"; "bb,c" gives "c".
                if (tempStrBack.endsWith(",")) {
                    tempStrBack = tempStrBack.substring(0, tempStrBack.length() - 1);
                }
                if (tempStrBack.startsWith(",")) {
                    tempStrBack = tempStrBack.substring(1, tempStrBack.length());
                }
            }

            tempStr = tempStr + tempStrBack;
            SharedPreferences.Editor removePurchaseString = purchaseInfo.edit();
            removePurchaseString.putString("fortumo_payment_code", tempStr);
            removePurchaseString.remove(msgId);
            // commit writes synchronously, so the queryInventory that follows sees the shortened
            // list.
            removePurchaseString.commit();

            // Rescans so the next stored record, if any, is delivered.
            queryInventory();
        }
    }


    @Override
    public void initPayment() {
        if(!_inited){
            try{
                // _inited becomes true only if enabling the payment broadcast with this permission
                // name does not throw; otherwise it stays false and the next payment call tries
                // again.
                MpUtils.enablePaymentBroadcast(_activity, "com.mibetix.purchase.PAYMENT_BROADCAST_PERMISSION");
                _inited = true;
            }catch(Exception e){
                _inited = false;
                CrashManager.catchException(e, TAG);
            }
        }
    }

    @Override
    public boolean getInited() {
        return _inited;
    }

    @Override
    public void restorePayment() {
        // Before initialization this only initializes and does not scan, so the caller must call
        // again to restore purchases.
        if(!_inited){
            initPayment();
        }else{
            queryInventory();
        }
    }

    @Override
    public void startPayment(String purchaseJson) {
        // Cleared first so an earlier payment's order ID is not reused on any path below.
        _orderID = "";

        // When not yet initialized, only initialization runs: no payment starts and no callback is
        // sent.
        if (!_inited)
        {
            initPayment();
        }
        else
        {
            String strProductId = "";
            try {
                JSONObject pJson     = new JSONObject(purchaseJson);
                // A missing productID becomes an empty string, which matches no configured
                // product.
                strProductId         = pJson.optString("productID", "");
            } catch (Exception e) {
                CrashManager.catchException(e, TAG);
                nativePayCallback(buildPurchaseJson("fail", "purchase json error", "", "", "", ""));
                return;
            }

            if (_fortumoDataList == null || _fortumoDataList.size() == 0) {
                nativePayCallback(buildPurchaseJson("fail", "no fortumo purchase", strProductId, "", "", ""));
                return;
            }

            // These defaults are replaced once a product matches.
            String strDrawRes = "gold_1";
            String strIconRes = "产品名称";
            _fortumoMfpData = null;
            boolean bProduct = false;

            for (int i = 0; i < _fortumoDataList.size(); i++) {
                if (strProductId.equals(_fortumoDataList.get(i).getProductId())) {
                    _fortumoMfpData = _fortumoDataList.get(i);
                    bProduct    = true;
                    // The icon name is "gold_" plus the entry ID capped at 6, so an ID of 9 gives
                    // gold_6.
                    strDrawRes  = "gold_"+Math.min(6,_fortumoDataList.get(i).getId());
                    strIconRes  = _fortumoMfpData.getDesc();
                    break;
                }
            }

            // Rejects a product that is not configured or whose service ID or in-app secret is
            // empty.
            if(_fortumoMfpData == null || _fortumoMfpData.getServiceId().equals("") ||_fortumoMfpData.getInAppSecret().equals("") || !bProduct) {
                nativePayCallback(buildPurchaseJson("fail", "no corresponding fortumo serviceId", strProductId, "", "", ""));
                return;
            }

            // getIdentifier returns 0 when no drawable of that name exists.
            int iIconRes = _activity.getResources().getIdentifier(strDrawRes, "drawable", _activity.getPackageName());
            // The order ID is getOrderID() followed by the gold amount, with a "0" prepended below
            // 100: 50 gold appends "050" and 10010 appends "10010".
            _orderID = getOrderID() + ((_fortumoMfpData.getGoldNum() >= 100) ? String.valueOf(_fortumoMfpData.getGoldNum()) : ("0" + _fortumoMfpData.getGoldNum()));

            String strPayJson;
            try {
                // 创建 JSON 串
                JSONObject jsonPurchase = new JSONObject();
                jsonPurchase.put("serviceID", _fortumoMfpData.getServiceId());
                jsonPurchase.put("inAppSecret", _fortumoMfpData.getInAppSecret());
                jsonPurchase.put("productType", 0);
                // The order ID is sent in the productName field.
                jsonPurchase.put("productName", _orderID);
                jsonPurchase.put("displayString", strIconRes);
                jsonPurchase.put("iconInt", iIconRes);

                strPayJson = jsonPurchase.toString();
            } catch (Exception ex) {
                CrashManager.catchException(ex, TAG);
                nativePayCallback(buildPurchaseJson("error", ex.getMessage(), strProductId, "", "", ""));
                return;
            }

            // The checkout event is logged before the payment screen opens, using the configured
            // price and currency.
            FacebookPlatformManager.getInstance().logPurchaseFBEvent("fb_mobile_initiated_checkout",FT_CHANNEL,_fortumoMfpData.getServiceId(),strProductId,String.valueOf(_fortumoMfpData.getPriceNum()),_fortumoMfpData.getCurrency());

            // 组装 payIntent ，启动 Fortumo 计费界面
            Intent payIntent = new Intent(_activity, FortumoMfpPaymentActivity.class);
            // All payment settings travel to the activity as one JSON string extra.
            payIntent.putExtra("FrotumoMfpPurchaseJson", strPayJson);
            _activity.startActivity(payIntent);
        }
    }

    // 解析 Fortumo 计费点配置，并查询本地未兑现的购买记录
    public static String initFortumoPurchaseData(String purchaseJson) {
        // 配置中含有服务密钥，不输出原文
        Log.d(TAG, "initFortumoPurchaseData");

        try {
            JSONObject jsonObject = new JSONObject(purchaseJson);
            String strName = jsonObject.optString("goldDesc", "Gold Bar");           // 金币描述名字

            JSONArray array = jsonObject.optJSONArray("fortumo_list");
            // The list is replaced on each call; if an entry throws, the entries parsed before it
            // stay in the list.
            _fortumoDataList = new ArrayList<FortumoMfpData>();
            for (int i = 0; array != null && i < array.length(); i++)
            {
                JSONObject obj = array.getJSONObject(i);
                if (!obj.equals(null)){
                    String strProductID  = obj.optString("productID", "");          // 道具 ID
                    String strServiceID  = obj.optString("serviceID", "");          // 服务 ID
                    String strScretKey   = obj.optString("inAppSecret", "");        // Secret KEY
                    String strCurrencySign = obj.optString("currencySign", "");     // 货币
                    int    iGold         = obj.optInt("gold", 0);                   // 金币数量
                    // For example, the default name and 10010 gold give "Gold Bar:10010".
                    String strDesc = strName+":"+iGold;
                    // A missing or non-numeric price makes parseFloat throw, which stops parsing
                    // at that entry.
                    float  fPrice        = Float.parseFloat(obj.optString("price", ""));  // 金额
                    // Entry IDs start at 1 and follow array order.
                    _fortumoDataList.add(FortumoMfpData.create(i+1,strProductID,strServiceID,strScretKey,strCurrencySign,iGold,fPrice,strDesc));
                }
            }
        } catch (Exception ex) {
            CrashManager.catchException(ex, TAG);
            // On a parse failure, stored purchases are not checked.
            return "";
        }

        IAPFortumoWrapper fortumoWrapper = IAPFortumoWrapper.newInstance();
        // Stored purchases are checked only after the list exists, since signature checks need the
        // configured service IDs.
        fortumoWrapper.queryInventory();

        return "";
    }

    public FortumoMfpData getFortumoMfpData(){
        return _fortumoMfpData;
    }
}
