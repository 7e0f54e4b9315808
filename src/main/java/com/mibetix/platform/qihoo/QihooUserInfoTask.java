package com.mibetix.platform.qihoo;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the game's user-info server for the 360 user an access token belongs to, off the main thread,
 * and hands the listener the user (null on any failure) on the main thread.
 */
public class QihooUserInfoTask {
    private static final String TAG = "QihooUserInfoTask";

    // the server's address: read once from the string resource "qihoo_user_info_url"; tests and runs may set it first
    static String serverUrl = null;

    public static QihooUserInfoTask newInstance() {
        return new QihooUserInfoTask();
    }

    public void doRequest(final Activity activity, final String accessToken, final String appKey,
                          final QihooUserInfoListener listener) {
        if (serverUrl == null) {
            int resId = activity.getResources().getIdentifier("qihoo_user_info_url", "string",
                    activity.getPackageName());
            serverUrl = activity.getString(resId);
        }
        final String url = serverUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final QihooUserInfo info = QihooUserInfo.parseJson(get(url, accessToken, appKey));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGotUserInfo(info);
                    }
                });
            }
        }).start();
    }

    private static String get(String url, String accessToken, String appKey) {
        try {
            String query = "?access_token=" + URLEncoder.encode(accessToken, "UTF-8")
                    + "&app_key=" + URLEncoder.encode(appKey, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "user info: HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "user info: " + e);
            return null;
        }
    }
}
