/*
 * Bridges in-app purchases to the Mi game-center SDK and to a WeChat web-pay flow, and reports
 * each outcome to the native side as purchase JSON through nativePayCallback. newInstance gives
 * one shared object. onCreate must run first: it registers the app with both SDKs and stores the
 * activity, and on MIUI it may start a login. startPayment copies the product from the caller's
 * JSON into fields, then runs either the WeChat path or, once a login has set _inited, a Mi SDK
 * order whose result arrives in _payListener.
 */
package com.mibetix.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mibetix.client.jni.DeviceManager;
import com.mibetix.platform.CrashManager;
import com.mibetix.utils.BuildProperties;
import com.mibetix.utils.MD5;
import com.mibetix.utils.Util;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.wxwap.HyWxWapPay;
import com.xiaomi.gamecenter.wxwap.PayResultCallback;
import com.xiaomi.gamecenter.wxwap.model.WxFeePurchase;

import java.io.IOException;

import org.json.JSONObject;

public class IAPMiWrapper extends IAPWrapper {

    public static String PLATFORM = "Mi";

    private static IAPMiWrapper _wrapper = null;
    final String TAG = "IAPMiWrapper";

    private static final String APP_ID = "YOUR_MI_APP_ID";
    private static final String APP_KEY = "YOUR_MI_APP_KEY";

    private final static String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private final static String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private final static String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * Set only by a successful login callback and stays null until then.
     */
    private MiAccountInfo _miAccountInfo = null;
    private String _productID = "LotsGoldGem";
    private String _productName = "340金砖";
    private String _orderID = "";
    /**
     * Whole price units: the Mi order sends this value as is, while the WeChat order multiplies it
     * by 100.
     */
    private int _price = 30;
    private String _userName = "JellyBlast";
    /**
     * True from the moment a login request is sent until its listener fires, so startPayment does
     * not send a second login meanwhile.
     */
    private boolean _logining = false;
    private OnLoginProcessListener _loginListener = new OnLoginProcessListener() {

        public void finishLoginProcess(int code, MiAccountInfo info) {
            _logining = false;
            switch (code) {
                // Only code 0 sets _inited, which unlocks the Mi SDK branch of startPayment; every
                // other code just logs and leaves the wrapper uninitialised.
                case 0:
                    _miAccountInfo = info;
                    _inited = true;
                    Log.d(TAG, "uid:" + _miAccountInfo.getUid() + "; name:" + _miAccountInfo.getNikename());
                    break;
                case -102:
                    Log.w(TAG, "登陆失败");
                    break;
                case -12:
                    Log.w(TAG, "取消登录");
                    break;
                case -18006:
                    Log.w(TAG, "登录操作正在进行中");
                    break;
                default:
                    Log.w(TAG, "登录失败: code=" + code);
                    break;
            }
        }

    };

    /**
     * Reads _productID and _orderID when the callback fires, so they must still hold the values
     * set by the startPayment call that began this order.
     */
    private OnPayProcessListener _payListener = new OnPayProcessListener() {

        public void finishPayProcess(int code) {
            switch (code) {
                // This code is logged to BI as purchasing and sends no native callback, so the
                // game keeps waiting for a later result.
                case -18006:
                    sendIAPBiData("purchasing", _productID, 0, "");
                    break;
                case 0:
                    sendIAPBiData("success", _productID, code, "");
                    nativePayCallback(buildPurchaseJson("success", String.valueOf(code), _productID, _orderID, "", ""));
                    break;
                case -18004:
                case -12:
                    sendIAPBiData("cancel", _productID);
                    nativePayCallback(buildPurchaseJson("cancel", "", _productID, _orderID, "", ""));
                    break;
                // A login-required message replaces the numeric code here.
                case -102:
                    sendIAPBiData("fail", _productID, code, "");
                    nativePayCallback(buildPurchaseJson("fail", "您还没有登陆，请先登陆小米账户", _productID, _orderID, "", ""));
                    break;
                default:
                    sendIAPBiData("fail", _productID, code, "");
                    nativePayCallback(buildPurchaseJson("fail", String.valueOf(code), _productID, _orderID, "", ""));
                    break;
            }
        }

    };

    /**
     * MD5 over product, price, user, device, the current time and a six-character random string,
     * so two orders for the same product still get different IDs; _platform is appended without a
     * separator.
     */
    private String genOutTradNo() {
        return MD5.getMessageDigest((_productID + "|" + _productName + "|" + _price + "|"
                + DeviceManager.nativeGetUserID() + "|" + DeviceManager.nativeGetUserLevel() + "|"
                + DeviceManager.getOpenUDID() + "|" + DeviceManager.getVendorID() + "|"
                + System.currentTimeMillis() + "|" + Util.getRandomString(6) + _platform).getBytes());
    }

    /**
     * Any one of the three MIUI build properties being present is enough; none of them, or an
     * IOException while reading them, counts as not MIUI.
     */
    public static boolean isMIUI() {
        BuildProperties prop;
        try {
            prop = BuildProperties.newInstance();
            if (prop.getProperty(KEY_MIUI_VERSION_CODE, null) == null
                    && prop.getProperty(KEY_MIUI_VERSION_NAME, null) == null
                    && prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) == null) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Lazily creates the shared instance; later calls return that same object.
     */
    public static IAPMiWrapper newInstance() {
        if (_wrapper == null) {
            _wrapper = new IAPMiWrapper();
        }
        return _wrapper;
    }

    private IAPMiWrapper() {
        _platform = PLATFORM;
    }

    private void startWXWapPay() {
        sendIAPBiData("start", _productID);

        WxFeePurchase wxPurchase = new WxFeePurchase();

        // A fresh order ID is generated for each payment and kept in _orderID so that both
        // callbacks report it.
        _orderID = genOutTradNo();
        wxPurchase.setCpUserInfo(DeviceManager.nativeGetUserID() + "|"
                + DeviceManager.nativeGetUserLevel() + "|"
                + DeviceManager.nativeGetCurrentPlatform()
                + "|" + _productID);
        wxPurchase.setCpOrderId(_orderID);
        // The fee is sent in hundredths of the price unit, e.g. _price 30 becomes "3000".
        wxPurchase.setFeeValue(String.valueOf(_price * 100));

        HyWxWapPay.getInstance().pay(_activity, wxPurchase, new PayResultCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "code:" + errorCode + ". msg:" + errorMsg);
                // 703: the user cancelled the payment
                if (errorCode == 703) {
                    sendIAPBiData("cancel", _productID);
                    nativePayCallback(buildPurchaseJson("cancel", "", _productID, _orderID, "", ""));
                } else {
                    sendIAPBiData("fail", _productID, errorCode, errorMsg);
                    nativePayCallback(buildPurchaseJson("fail", errorCode + ":" + errorMsg, _productID, _orderID, "", ""));
                }

            }

            @Override
            public void onSuccess(String cporderId) {
                Log.d(TAG, "cpOrderId:" + cporderId);
                sendIAPBiData("success", _productID, 0, cporderId);
                // The message carries the order ID returned by the SDK, while the order field
                // still uses _orderID.
                nativePayCallback(buildPurchaseJson("success", cporderId, _productID, _orderID, "", ""));
            }

        });
    }

    public void exitGame() {
        // On MIUI the SDK's exit flow runs and the game exits only when it reports 10001; on other
        // devices the game exits at once.
        if (isMIUI()) {
            MiCommplatform.getInstance().miAppExit(_activity, new OnExitListner() {
                public void onExit(int code) {
                    if (code == 10001) {
                        DeviceManager.exit();
                    }
                }
            });
        } else {
            DeviceManager.exit();
        }
    }

    @Override
    protected String getPayChannel() {
        return String.valueOf(14);
    }

    @Override
    public void initPayment() {
        // The flag is set before miLogin, so a startPayment arriving meanwhile sees a login in
        // progress.
        _logining = true;
        MiCommplatform.getInstance().miLogin(_activity, _loginListener);
    }

    public void onCreate(Activity activity) {
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(APP_ID);
        appInfo.setAppKey(APP_KEY);
        // Both SDKs get the same app ID and key; _activity is stored here because every later SDK
        // call and UI-thread post uses it.
        MiCommplatform.Init(activity, appInfo);
        HyWxWapPay.init(activity, APP_ID, APP_KEY);
        _activity = activity;

        if (isMIUI()) {
            // The account-state check runs on a worker thread and the login is posted back to the
            // UI thread; a login is attempted only when the SDK reports an existing account login.
            new Thread(new Runnable() {
                public void run() {
                    if (MiCommplatform.getInstance().isMiAccountLogin()) {
                        _activity.runOnUiThread(new Runnable() {
                            public void run() {
                                _logining = true;
                                MiCommplatform.getInstance().miLogin(_activity, _loginListener);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void startPayment(String extraJson) {
        CrashManager.setScene(14);

        String payType = _platform;
        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            _productID = jsonObject.optString("productID", _productID);
            // The cast truncates, so a price of 12.9 becomes 12; when the key is missing the
            // default is 30, not the previous _price.
            _price = (int) jsonObject.optDouble("price", 30);
            _productName = jsonObject.optString("productName", _productName);
            _userName = jsonObject.optString("userName", _userName);
            // Without a payType key this yields an empty string, not _platform.
            payType = jsonObject.optString("payType");
        } catch (Exception e) {
            // On a parse failure the earlier field values are kept and payType stays _platform.
            CrashManager.catchException(e, TAG);
        }

        if (IAPWechatWrapper.PLATFORM.equals(payType)) {
            startWXWapPay();
        } else {
            if (!_inited) {
                // initPayment sets _logining before returning, so the cancel branch below is taken
                // unless the login listener has already reset the flag.
                if (!_logining) {
                    initPayment();
                }
                if (_logining) {
                    _activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(_activity, "小米用户登录中...", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // While login is pending the caller is told the payment was cancelled, and it
                    // has to start the payment again once login finishes.
                    nativePayCallback(buildPurchaseJson("cancel", getErrorDesc(ERR_INIT_ERROR), _productID, "", "", ""));
                } else {
                    nativePayCallback(buildPurchaseJson("initError", getErrorDesc(ERR_INIT_ERROR), _productID, "", "", ""));
                }
                return;
            }
            sendIAPBiData("start", _productID);

            MiBuyInfo miBuyInfo = new MiBuyInfo();

            _orderID = genOutTradNo();
            miBuyInfo.setCpOrderId(_orderID);
            miBuyInfo.setCpUserInfo(DeviceManager.nativeGetUserID() + "|"
                    + DeviceManager.nativeGetUserLevel() + "|"
                    + DeviceManager.nativeGetCurrentPlatform()
                    + "|" + _productID); // 透传信息
            miBuyInfo.setAmount(_price);

            // 以下是扩展参数，可添加关卡信息
            Bundle bundle = new Bundle();
            // Extra values come from the native side: level, user ID, and the client version sent
            // as the server name.
            bundle.putString("lv", String.valueOf(DeviceManager.nativeGetUserLevel()));
            bundle.putString("roleName", _userName);
            bundle.putString("roleId", String.valueOf(DeviceManager.nativeGetUserID()));
            bundle.putString("serverName", DeviceManager.nativeClientVersion());
            miBuyInfo.setExtraInfo(bundle);

            // 支付调用接口调用
            MiCommplatform.getInstance().miUniPay(_activity, miBuyInfo, _payListener);
        }

    }

}
