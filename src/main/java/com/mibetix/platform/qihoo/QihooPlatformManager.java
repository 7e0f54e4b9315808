/*
 * Connects the native game layer to the game-center SDK (Matrix) for login, user lookup, purchase,
 * invite, share and friend listing. One shared instance keeps a single _state field that records
 * which request is pending. Each public entry point sets that state first. If there is no access
 * token it starts login, and if no valid user is cached it fetches user info, so the login
 * callback and the user-info listener can resume the pending request by switching on _state.
 * Results go back to native code as JSON strings through DeviceManager.nativeCall, or, for
 * purchases, through the IAPQHWrapper passed to purchase.
 */
package com.mibetix.platform.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibetix.client.jni.DeviceManager;
import com.mibetix.jellyblast.AppActivity;
import com.mibetix.platform.CrashManager;
import com.mibetix.purchase.IAPQHWrapper;
import com.mibetix.utils.MD5;
import com.mibetix.utils.Util;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.psdk.QPushAgent;
import com.qihoo.stat.QHStatDo;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QihooPlatformManager {

    /**
     * Values placed in the "result" field that nativeLoginCall sends to native code.
     */
    public static final String LOGIN_FAIL = "0";
    public static final String LOGIN_SUCCESS = "1";
    static final String TAG = "QihooPlatformManager";
    /**
     * Set once in init from AppActivity.getInstance(); every intent and SDK call in this class
     * uses it.
     */
    public static Activity _activity;
    /**
     * Created lazily by getInstance.
     */
    private static QihooPlatformManager _instance = null;
    /**
     * Set by share when the message ends in "###enable_callback"; read by the share callback and
     * by errorCallNative to decide whether native code gets a share result.
     */
    protected boolean _enableShareCallback = false;
    protected String _platform = "qihoo";
    private String _shareMsg;
    private String _inviteMsg;
    /**
     * Product JSON and ext string kept from purchase so the payment can be rebuilt after a login
     * or user-info detour; _userData is also what the purchase callback reports as the order ID.
     */
    private String _purchaseJson = null;
    private String _userData = null;
    /**
     * An empty token means no successful login yet; purchase, inivite and share check this before
     * anything else.
     */
    private String mAccessToken;
    private QihooUserInfo mQihooUserInfo;
    private String appName = "JellyBlast";
    /**
     * The pending request. errorCallNative and the resume logic in getUserInfo both branch on it,
     * so it must be set before an SDK call and reset only after those branches run.
     */
    private State _state = State.IDLE;
    private IAPQHWrapper _wrapper = null;

    /**
     * Parses the SDK login result. A nonzero errno is routed by errorCallNative to whichever
     * request is pending. A zero errno with a token continues to getUserInfo, which resumes the
     * pending request. A zero errno without a token reports success only for a plain login and
     * reports error -105 otherwise.
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mLoginCallback, data is " + data);
            try {
                JSONObject jsonRes = new JSONObject(data);

                // Defaulting to -1 makes a response without "errno" count as a failure.
                int errorCode = jsonRes.optInt("errno", -1);
                String errorMsg = jsonRes.optString("errmsg", "未知错误");

                if (errorCode != 0) {
                    errorCallNative(errorCode, errorMsg);

                    // Reset only after errorCallNative, which needs the current state to pick the
                    // right native callback.
                    _state = State.IDLE;
                } else {
                    JSONObject nestedJsonRes = jsonRes.getJSONObject("data");
                    mAccessToken = nestedJsonRes.optString("access_token");
                    if (!TextUtils.isEmpty(mAccessToken)) {
                        getUserInfo();
                    } else {
                        if (_state == State.LOGIN) {
                            nativeLoginCall(LOGIN_SUCCESS);
                        } else {
                            errorCallNative(-105, "access_token 为空");
                        }
                        _state = State.IDLE;
                    }
                }
            } catch (Exception e) {
                // A malformed response clears the state and is logged to CrashManager, but no
                // native callback is sent.
                _state = State.IDLE;
                CrashManager.catchException(e, TAG);
            }
        }
    };
    /**
     * Maps the SDK payment result onto the wrapper: error_code 0 is success, -1 is cancel and 1 is
     * fail, each followed by purchaseFinish. Any other code only sends "purchasing" BI data and
     * does not finish the purchase. A missing key or bad JSON is reported as "error".
     */
    private IDispatcherCallback mPurchaseCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mPayCallback, data is " + data);

            // Cleared before parsing, so the manager is idle whatever the outcome.
            _state = State.IDLE;
            String orderID = "";
            String productID = "";
            try {
                JSONObject jsonObj = new JSONObject(_purchaseJson);
                // The reported order ID is the caller's ext string, not the app_order_id generated
                // in getPayIntent. If _purchaseJson fails to parse, orderID and productID both
                // stay "".
                orderID = _userData;
                productID = jsonObj.optString("productID", "");
            } catch (Exception e) {
            }

            try {
                JSONObject jsonRes = new JSONObject(data);

                // getInt and getString throw when a key is absent, which sends the result to the
                // catch block below as an error.
                int error_code = jsonRes.getInt("error_code");
                String error_msg = jsonRes.getString("error_msg");

                if (error_code == 0) {
                    _wrapper.send360BiData("success", productID, 0, "");
                    _wrapper.purchaseFinish("success", "", productID, orderID);
                } else if (error_code == -1) {
                    _wrapper.send360BiData("cancel", productID, 0, "");
                    _wrapper.purchaseFinish("cancel", "user cancelled.", productID, orderID);
                } else if (error_code == 1) {
                    _wrapper.send360BiData("fail", productID, error_code, data);
                    _wrapper.purchaseFinish("fail", error_msg, productID, orderID);
                } else {
                    _wrapper.send360BiData("purchasing", productID, error_code, data);
                }
            } catch (Exception e) {
                _wrapper.send360BiData("error", productID, -1, e.getMessage());
                _wrapper.purchaseFinish("error", "-1", productID, orderID);
                e.printStackTrace();
            }
        }
    };

    /**
     * Private, so init (SDK setup and app name lookup) runs only through getInstance.
     */
    private QihooPlatformManager() {
        Log.d(TAG, "Invoked " + QihooPlatformManager.class.getName());
        init();
    }

    /**
     * Sends a failure result that matches the pending request. LOGIN sends a user result of "0",
     * PURCHASE finishes the purchase with "error", GET_FRIENDS sends an empty friend list, and
     * SHARE sends an empty share result only when callbacks are enabled. INVITE and IDLE send
     * nothing.
     */
    private void errorCallNative(int errorCode, String errorMsg) {
        if (_state == State.LOGIN) {
            nativeGetUserCall(null);
        } else if (_state == State.PURCHASE) {
            _wrapper.send360BiData("error", _purchaseJson, errorCode, errorMsg);
            // The reason is the message, or the code when the message is empty; for example code
            // -105 with an empty message gives "-105".
            _wrapper.purchaseFinish("error", TextUtils.isEmpty(errorMsg) ? String.valueOf(errorCode) : errorMsg, "", "");
        } else if (_state == State.GET_FRIENDS) {
            nativeGetFriendsCall("");
        } else if (_state == State.SHARE) {
            if (_enableShareCallback) {
                DeviceManager.nativeCall("on360SDKShareResult", "");
            }
        }
    }

    /**
     * Builds an order number by joining product data, the native user ID and level, and device IDs
     * with "|". It then appends the timestamp and Util.getRandomString(6), followed directly by
     * the platform with no separator, and returns MD5.getMessageDigest of the bytes. The timestamp
     * and random suffix make repeated purchases of the same product hash to different values.
     */
    private String genOutTradNo(String productID, String productName, double productPrice) {

        StringBuffer sBuf = new StringBuffer();
        sBuf.append(productID).append("|").append(productName).append("|")
                .append(productPrice).append("|");
        sBuf.append(DeviceManager.nativeGetUserID()).append("|")
                .append(DeviceManager.nativeGetUserLevel()).append("|")
                .append(DeviceManager.getOpenUDID()).append("|")
                .append(DeviceManager.getVendorID()).append("|");
        sBuf.append(System.currentTimeMillis()).append("|")
                .append(Util.getRandomString(6)).append(_platform);

        return MD5.getMessageDigest(sBuf.toString().getBytes());
    }

    /**
     * start and count are passed as strings; this intent has no target class and is run with
     * Matrix.execute rather than invokeActivity.
     */
    private Intent getGameTopFriendIntent() {
        final Intent intent = new Intent();
        intent.putExtra("function_code", 522);
        intent.putExtra("start", "0");
        intent.putExtra("count", "100");
        return intent;
    }

    /**
     * The first call runs init, which dereferences AppActivity.getInstance(), so it must happen
     * after that activity exists.
     */
    public static QihooPlatformManager getInstance() {
        if (_instance == null) {
            _instance = new QihooPlatformManager();
        }
        return _instance;
    }

    /**
     * 邀请好友
     *
     * @param sms 邀请短信
     */
    private Intent getInviteFriendBySdkIntent(String sms) {

        final Intent intent = new Intent(_activity, ContainerActivity.class);
        // 设置函数类型
        intent.putExtra("function_code", 526);
        intent.putExtra("screen_orientation", false);
        intent.putExtra("sms", sms);
        return intent;
    }

    /**
     * 获取 登录Intent
     */
    private Intent getLoginIntent(boolean isVertical) {
        // The only caller passes false.
        final Intent intent = new Intent(_activity, ContainerActivity.class);
        intent.putExtra("screen_orientation", isVertical);

        // 设置函数类型
        intent.putExtra("function_code", 257);

        intent.putExtra("login_show_close_icon", true);
        intent.putExtra("support_offline", false);
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("hide_wellcom", true);
        intent.putExtra("autologin_noui", false);
        intent.putExtra("show_dlg_on_failed_autologin", true);
        return intent;
    }

    /**
     * Builds the payment intent from product JSON. The hard-coded defaults survive only if the
     * JSON fails to parse; with valid JSON, a missing productID or productName becomes "" because
     * optString is used without a fallback.
     */
    private Intent getPayIntent(String productInfo, String ext) {
        String productID = "FewGoldGem";
        String productName = "";
        double amount = 2.00;
        String userName = "user";
        String userID = "";

        try {
            JSONObject jsonObj = new JSONObject(productInfo);
            productID = jsonObj.optString("productID");
            productName = jsonObj.optString("productName");
            userName = jsonObj.optString("userName", "user");
            userID = jsonObj.optString("userID", "");
            amount = jsonObj.optDouble("price", 2.00);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 必要参数
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);

        // Needs mQihooUserInfo to be non-null; both callers reach this only after a valid user is
        // cached or just stored by getUserInfo.
        bundle.putString("qihoo_user_id", mQihooUserInfo.getId());
        // Price is converted to an integer count of hundredths, so 2.00 becomes "200" and 0.5
        // becomes "50".
        bundle.putString("amount", String.valueOf((int) (100.0 * amount)));
        bundle.putString("rate", "1");
        bundle.putString("product_name", productName);
        bundle.putString("product_id", productID);
        bundle.putString("notify_uri", "http://203.0.113.10/jelly_com/blast/qh3x_callback");
        bundle.putString("app_name", appName);
        bundle.putString("app_user_name", userName);
        bundle.putString("app_user_id", userID);

        bundle.putString("app_ext_1", ext);
        // A new order number is generated on every call, so a resumed purchase gets a different
        // one.
        bundle.putString("app_order_id", genOutTradNo(productID, productName, amount));

        bundle.putInt("function_code", 1025);

        final Intent intent = new Intent(_activity, ContainerActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Splits content on "##" into title and description and substitutes defaults for missing or
     * empty parts. For example, "Hi##Play" gives title "Hi" and description "Play", "Hi" gives the
     * default description, and "" gives both defaults.
     */
    private Intent getShareFriendBySdkIntent(String content) {
        final Intent intent = new Intent();
        intent.putExtra("function_code", 2069);
        intent.putExtra("screen_orientation", false);

        String[] params = content.split("##");

        intent.putExtra("share_title", StringUtils.isEmpty(params[0]) ? "Title for weixin share." : params[0]);
        intent.putExtra("share_desc", params.length < 2 || StringUtils.isEmpty(params[1]) ? "Content for weixin share." : params[1]);
        return intent;
    }

    /**
     * Asynchronously fetches the user for mAccessToken. On a valid result it updates only the id
     * of an already cached user, keeping its other fields, or caches the new object. It then
     * resumes the pending request: it builds the payment directly, reports the user for login, or
     * re-enters inivite or share, which now pass their token and user checks.
     */
    private void getUserInfo() {
        QihooUserInfoTask.newInstance().doRequest(
                _activity,
                mAccessToken,
                Matrix.getAppKey(_activity),
                new QihooUserInfoListener() {

                    @Override
                    public void onGotUserInfo(QihooUserInfo userInfo) {
                        if (userInfo != null && userInfo.isValid()) {
                            if (mQihooUserInfo == null) {
                                mQihooUserInfo = userInfo;
                            } else {
                                mQihooUserInfo.setId(userInfo.getId());
                            }
                            if (_state == State.PURCHASE) {
                                Intent intent = getPayIntent(_purchaseJson, _userData);
                                intent.putExtra("function_code", 1025);
                                Matrix.invokeActivity(_activity, intent, mPurchaseCallback);
                            } else if (_state == State.LOGIN) {
                                nativeGetUserCall(userInfo);
                            } else if (_state == State.INVITE) {
                                inivite(_inviteMsg);
                            } else if (_state == State.SHARE) {
                                share(_shareMsg);
                            }
                        } else {
                            Log.d(TAG, "从应用服务器获取用户信息失败");
                            // Routed by the still-set state before the reset on the next line.
                            errorCallNative(-105, "获取用户信息失败");
                            _state = State.IDLE;
                        }
                    }
                }
        );
    }

    /**
     * getIdentifier returns 0 if no "app_name" string exists, and getString(0) then throws, so the
     * resource must be present.
     */
    private void init() {
        Log.d(TAG, "init()");
        _activity = AppActivity.getInstance();
        Matrix.init(_activity);
        int resId = _activity.getResources().getIdentifier("app_name", "string",
                _activity.getPackageName());
        appName = _activity.getString(resId);
    }

    /**
     * Converts the SDK friend response into {"platformName", "friendIds":[{id, name, icon}]}.
     * Empty input, a nonzero errno or a parse error gives an empty array, or keeps the friends
     * added before the error. optInt without a default treats a missing errno as 0, meaning
     * success.
     */
    private void nativeGetFriendsCall(String data) {
        JSONArray friendIds = new JSONArray();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonRes = new JSONObject(data);
                int errorCode = jsonRes.optInt("errno");
                if (errorCode == 0) {
                    JSONObject nestedJsonRes = jsonRes.getJSONObject("data");
                    JSONArray friendDictList = nestedJsonRes.getJSONArray("all");
                    int count = friendDictList.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject itemDict = friendDictList.getJSONObject(i);
                        JSONObject info = new JSONObject();
                        info.put("id", itemDict.optString("qid"));
                        info.put("name", itemDict.optString("username"));
                        info.put("icon", itemDict.optString("avatar"));

                        friendIds.put(info);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String friendJson;

        try {
            JSONObject info = new JSONObject();
            info.put("platformName", this._platform);
            info.put("friendIds", friendIds);

            friendJson = info.toString();
        } catch (JSONException e1) {
            Log.e(TAG, "build json error:" + e1.getMessage());
            friendJson = "{\"platformName\":\"" + this._platform
                    + "\",\"friendIds\":\"[]\"}";
            e1.printStackTrace();
        }
        DeviceManager.nativeCall("getFriendsAction", friendJson);
    }

    /**
     * Replaces the cached user, so passing null forces the next invite, share or purchase to fetch
     * the user again. It sends result "1" with the user JSON only for a valid user and "0"
     * otherwise.
     */
    private void nativeGetUserCall(QihooUserInfo info) {
        mQihooUserInfo = info;
        String userInfo;
        try {
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("platformName", _platform);
            if (info == null || !info.isValid()) {
                jsonInfo.put("result", "0");
            } else {
                jsonInfo.put("result", "1");
                jsonInfo.put("data", info.getUserJsonObj());
            }
            userInfo = jsonInfo.toString();
        } catch (JSONException e) {
            Log.e(TAG, "build json error:" + e.getMessage());
            userInfo = "{\"platform\":\"" + _platform + "\",\"result\":\"0\"}";
            e.printStackTrace();
        }
        DeviceManager.nativeCall("getUserAction", userInfo);
    }

    /**
     * Uses the key "platform", whereas the user and friend messages use "platformName".
     */
    private void nativeLoginCall(String result) {
        String loginStr;
        try {
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("platform", _platform);
            jsonInfo.put("result", result);
            loginStr = jsonInfo.toString();
        } catch (JSONException e) {
            Log.e(TAG, "build json error:" + e.getMessage());
            loginStr = "{\"platform\":\"" + _platform + "\",\"result\":\"0\"}";
            e.printStackTrace();
        }
        DeviceManager.nativeCall("loginAction", loginStr);
    }

    public void exitGame() {
        // Statistics are told about the exit before the device layer exits.
        QHStatDo.OnExit();
        DeviceManager.exit();
    }

    /**
     * Does not change _state and never starts a login; without a valid cached user it answers
     * immediately with an empty list.
     */
    public void getFriends() {
        if (mQihooUserInfo == null || !mQihooUserInfo.isValid()) {
            nativeGetFriendsCall("");
            return;
        }
        final Intent intent = getGameTopFriendIntent();

        Matrix.execute(_activity, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                Log.d(TAG, "get Game Friends data:" + data);
                nativeGetFriendsCall(data);
            }
        });
    }

    public void initPush(Context context) {
        // Push SDK
        QPushAgent.init(context);
    }

    public void initStatistic(Context context) {
        // statistics SDK
        QHStatDo.init(context);
    }

    /**
     * Message and state are stored before the checks so that login and getUserInfo can call back
     * into this method with the same message. The SDK result is only logged.
     */
    public void inivite(String gameMsg) {
        _inviteMsg = gameMsg;
        _state = State.INVITE;
        if (TextUtils.isEmpty(mAccessToken)) {
            login();
            return;
        }
        if (mQihooUserInfo == null || !mQihooUserInfo.isValid()) {
            getUserInfo();
            return;
        }
        final Intent intent = getInviteFriendBySdkIntent(gameMsg);
        Matrix.invokeActivity(_activity, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(final String data) {

                _state = State.IDLE;
                Log.d(TAG, "invite friend finish data:" + data);
            }
        });
    }

    /**
     * Moves to LOGIN only from IDLE, so a login started by purchase, inivite or share keeps their
     * state and the login callback resumes them. Each call opens the SDK login, even when a token
     * already exists.
     */
    public void login() {
        if (_state == State.IDLE) {
            _state = State.LOGIN;
        }
        final Intent intent = getLoginIntent(false);
        Matrix.execute(_activity, intent, mLoginCallback);
    }

    /**
     * productid is the product JSON that getPayIntent parses; ext is passed as app_ext_1 and
     * reported back as the order ID.
     */
    public void purchase(String productid, IAPQHWrapper wrapper, String ext) {
        _state = State.PURCHASE;
        _purchaseJson = productid;
        _userData = ext;
        _wrapper = wrapper;
        if (TextUtils.isEmpty(mAccessToken)) {
            login();
            return;
        }
        if (mQihooUserInfo == null || !mQihooUserInfo.isValid()) {
            getUserInfo();
            return;
        }

        final Intent intent = getPayIntent(_purchaseJson, _userData);
        intent.putExtra("function_code", 1025);
        Matrix.invokeActivity(_activity, intent, mPurchaseCallback);
    }

    public void share(String gameMsg) {
        // The raw message is stored before the suffix is parsed, so a resumed call parses it
        // again.
        _shareMsg = gameMsg;
        _state = State.SHARE;
        if (TextUtils.isEmpty(mAccessToken)) {
            login();
            return;
        }
        if (mQihooUserInfo == null || !mQihooUserInfo.isValid()) {
            getUserInfo();
            return;
        }
        // For example, "Hi##Play###enable_callback" splits into "Hi##Play" and "enable_callback",
        // which turns callbacks on and shares "Hi##Play". Without that suffix the whole message is
        // shared and callbacks are off.
        final String params[] = gameMsg.split("###");
        if (params.length > 1 && "enable_callback".equals(params[1])) {
            _enableShareCallback = true;
            gameMsg = params[0];
        } else {
            _enableShareCallback = false;
        }

        final Intent intent = getShareFriendBySdkIntent(gameMsg);
        Matrix.invokeActivity(_activity, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(final String data) {
                Log.d(TAG, "share friend finish data:" + data);
                _state = State.IDLE;
                if (_enableShareCallback) {
                    DeviceManager.nativeCall("on360SDKShareResult", data);
                }
            }
        });
    }

    public void switchAcount() {
    }

    private enum State {
        IDLE, LOGIN, INVITE, SHARE, PURCHASE, GET_FRIENDS
    }
}
