// Stand-in for the 360 game SDK's Matrix: login (257), friends (522), invite (526), payment (1025) and share (2069),
// answered through IDispatcherCallback.onFinished by the intent's function_code. It signs in only the account a
// test or run hands it, and a payment stays unpaid unless that call says the user pays.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Matrix {
    private static final String TAG = "Matrix";
    private static JSONObject sAccount = null;
    private static boolean sPaid = false;

    // set-up for tests and runs: the device's account (or null), {"access_token":..,"friends":[{qid,username,avatar}]},
    // and whether the user pays
    public static void setUp(JSONObject account, boolean paid) {
        sAccount = account;
        sPaid = paid;
    }

    /**
     * This stub only writes the package name to the log, whereas the 360 SDK sets itself up here.
     */
    public static void init(Activity activity) {
        Log.d(TAG, "init " + activity.getPackageName());
    }

    // the app key that the manifest declares (meta-data QHOPENSDK_APPKEY), else ""
    public static String getAppKey(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("QHOPENSDK_APPKEY", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
        callback.onFinished(answer(intent));
    }

    public static void invokeActivity(Activity activity, Intent intent, IDispatcherCallback callback) {
        // Unlike the 360 SDK, which answers once the user is done in its screen, this stub answers
        // at once, right after starting ContainerActivity, without waiting on that screen.
        activity.startActivity(new Intent(intent).setClass(activity, ContainerActivity.class));
        callback.onFinished(answer(intent));
    }

    private static String answer(Intent intent) {
        int code = intent.getIntExtra("function_code", 0);
        try {
            if (code == 1025) {
                boolean valid = sAccount != null && String.valueOf(intent.getStringExtra("amount")).matches("[1-9][0-9]*");
                int errorCode = !valid ? 1 : sPaid ? 0 : -1;
                return new JSONObject().put("error_code", errorCode)
                        .put("error_msg", !valid ? "payment failed" : sPaid ? "paid" : "unpaid").toString();
            }
            if (sAccount == null) {
                return new JSONObject().put("errno", 1).put("errmsg", "not signed in").toString();
            }
            JSONObject data = new JSONObject();
            JSONArray friends = sAccount.optJSONArray("friends");
            if (code == 257) {
                data.put("access_token", sAccount.optString("access_token"));
            } else if (code == 522) {
                JSONArray page = new JSONArray();
                int start = Integer.parseInt(intent.getStringExtra("start"));
                int end = start + Integer.parseInt(intent.getStringExtra("count"));
                for (int i = start; friends != null && i < friends.length() && i < end; i++) {
                    page.put(friends.get(i));
                }
                data.put("all", page);
            } else if (code == 526) {
                data.put("sms", intent.getStringExtra("sms")).put("all", friends);
            } else if (code == 2069) {
                data.put("share_title", intent.getStringExtra("share_title"))
                        .put("share_desc", intent.getStringExtra("share_desc"));
            }
            return new JSONObject().put("errno", 0).put("data", data).toString();
        } catch (JSONException e) {
            Log.e(TAG, "answer " + code, e);
            return null;
        }
    }
}
