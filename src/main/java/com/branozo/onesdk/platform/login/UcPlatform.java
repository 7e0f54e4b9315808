/*
 * Logs the user in through UCGameSdk and then verifies the session id with an HTTP call to the
 * account service. login only starts the SDK login and reports failures that the SDK throws
 * synchronously. loginCallback, which is public and reachable through the static getInstance,
 * takes the session id, signs it with the API key and game ID from IAPUcWrapper, and posts it with
 * Volley. Every outcome of the response goes through doCallbackLogin to callbackLogin with the UC
 * channel.
 */
package com.branozo.onesdk.platform.login;

import android.app.Activity;
import android.text.TextUtils;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.uc.gamesdk.UCGameSdk;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.purchase.IAPUcWrapper;
import com.branozo.onesdk.utils.MD5Util;
import com.branozo.onesdk.utils.NetworkVolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UcPlatform extends LoginPlatform {
    private static UcPlatform _ucPlatform;
    private final String TAG = "UcPlatform";
    private final String UC_ACCOUNT_URL = "https://sgsdkaccount.9game.cn/sg/cp/sgaccount.verifySession";

    public UcPlatform(Activity activity, LoginListener loginListener) {
        super(activity, loginListener);

        _platform = PlatformEnum.UC;
        // The most recently constructed instance becomes the static one returned by getInstance.
        _ucPlatform = this;
    }

    @Override
    protected void onCreate() {

    }

    public void toLogin(String loginParameter) {
        login(loginParameter);
    }

    @Override
    protected void login(String loginParameter) {
        // The exact parameter "not_need_callback" suppresses the failure callbacks raised here;
        // any other value, including null, keeps them.
        boolean isNeedCallback = !"not_need_callback".equals(loginParameter);

        try {
            // Success is not reported here; a successful login is reported only after
            // loginCallback verifies the session.
            UCGameSdk.defaultSdk().login(_activity, null);
        } catch (AliLackActivityException e) {
            doCallbackLogin(false, "", "msg: " + e.getMessage(), isNeedCallback);
        } catch (AliNotInitException e) {
            doCallbackLogin(false, "", "msg: " + e.getMessage(), isNeedCallback);
        }
    }

    /**
     * An empty or null sid fails at once, without any network call.
     */
    public void loginCallback(String sid) {
        if (TextUtils.isEmpty(sid)) {
            doCallbackLogin(false, "", "msg: token is empty", true);
            return;
        }

        // Defaults apply when IAPUcWrapper has no instance: the built-in key, and game ID 0 unless
        // the wrapper reports a positive ID.
        int gameID = 0; //当前游戏的ID
        String key = "YOUR_UC_API_KEY";
        if (IAPUcWrapper.getInstance() != null) {
            if (!TextUtils.isEmpty(IAPUcWrapper.getInstance().getApiKey())) {
                key = IAPUcWrapper.getInstance().getApiKey();
            }

            if (IAPUcWrapper.getInstance().getGameID() > 0) {
                gameID = IAPUcWrapper.getInstance().getGameID();
            }
        }

        Map<String, Object> loginJsonMap = new HashMap();
        // The current time in milliseconds serves as the request id.
        loginJsonMap.put("id", System.currentTimeMillis());

        Map<String, String> dataMap = new HashMap();
        dataMap.put("sid", sid);
        loginJsonMap.put("data", dataMap);

        Map<String, Integer> gameMap = new HashMap();
        gameMap.put("gameId", gameID);
        loginJsonMap.put("game", gameMap);

        // The signature is the MD5 of "sid=" followed by the sid and the key with no separator.
        // For example, sid "abc" hashes "sid=abc" followed by the key.
        String sidWithKey = "sid=" + sid + key;
        loginJsonMap.put("sign", MD5Util.MD5Encode(sidWithKey));

        JSONObject jsonObject = new JSONObject(loginJsonMap);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UC_ACCOUNT_URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only state.code == 1 counts as success; a missing code gives -1. If
                            // the state or data object is absent, the resulting exception is
                            // caught below and reported as a failure.
                            int code = response.optJSONObject("state").optInt("code", -1);
                            if (code == 1) {
                                JSONObject dataObject = response.optJSONObject("data");
                                String accountID = dataObject.optString("accountId");
                                String nickName = dataObject.optString("nickName");

                                String loginUserInfo = LoginUserInfoManager.appendLoginUserInfoJson(response, accountID, nickName);

                                doCallbackLogin(true, accountID, loginUserInfo, true);
                            } else {
                                doCallbackLogin(false, "", "msg: code = " + code, true);
                            }
                        } catch (Exception e) {
                            doCallbackLogin(false, "", "msg: " + e.getMessage(), true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                doCallbackLogin(false, "", "msg: " + error.getMessage(), true);
            }
        });
        // Volley policy: a 2500 ms timeout per attempt, up to 10 retries, and a backoff multiplier
        // of 1, so the timeout does not grow between attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 10, 1));
        NetworkVolleyManager.getInstance(_activity).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void logout() {
        super.logout();
        try {
            UCGameSdk.defaultSdk().logout(_activity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Central gate for results: when isNeedCallback is false, nothing is reported.
     */
    private void doCallbackLogin(boolean isSuccess, String userID, String message, boolean isNeedCallback) {
        if (isNeedCallback) {
            callbackLogin(isSuccess, _platform.getChannel(), userID, message);
        }
    }

    public static UcPlatform getInstance() {
        return _ucPlatform;
    }
}
