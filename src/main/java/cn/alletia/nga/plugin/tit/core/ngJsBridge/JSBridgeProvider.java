/*
 * Static handlers that carry out actions asked for by ad web page JavaScript: reporting ad events,
 * opening URLs, downloading apps, relaying server API calls, firing statistics URLs, and returning
 * environment, device and ad data. Each handler receives the WebContext or WebView plus the JSON
 * arguments sent from the page. Results go back either as a returned string or through callbackJS
 * with the page's callbackId, wrapped as {data, result, msg} by genCallbackJson. Server calls and
 * stat URLs are passed to ServerCallback or to StatUrlTask objects run by TaskExecutor.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.task.type.TaskType;
import cn.alletia.nga.info.AppInfo;
import cn.alletia.nga.info.DeviceInfo;
import cn.alletia.nga.info.NetworkType;
import cn.alletia.nga.sdk.SdkInfo;
import cn.alletia.nga.plugin.AdServerApi;
import cn.alletia.nga.plugin.download.DownloadManager;
import cn.alletia.nga.plugin.event.AdEvent;
import cn.alletia.nga.plugin.event.AdEventType;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.WebContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSBridge 关联动作.
 */
public class JSBridgeProvider {

    /**
     * Argument name holding the page's callback id, read by callbackJS.
     */
    public static final String KEY_CALLBACK_ID = "callbackId";


    public static final String KEY_IMAGE_DISABLE = "image_disabled";

    public static final String KEY_TEXT_LINK_REG = "native_text_link_reg";

    public static final String KEY_SUPPORT_H5_FILE_UPLOAD = "support_h5_file_upload";

    //进行操作的session值
    public static final String SESSION_KEY_ACTION_MORE_CLICKED = "actionMoreClicked";
    public static final String SESSION_KEY_GIFT_NEW_COUNT = "UCGC.gift.newCount";

    final static Logger LOG = Logger.getLogger(JSBridgeProvider.class.getName());

    /**
     * 生成回调的json 数据结构
     */
    public static JSONObject genCallbackJson(boolean result, String msg, Object data) {
        // A null data leaves that key out, because JSONObject.put with a null value removes the
        // mapping. A JSONException is swallowed, so the caller always gets an object, possibly
        // partial.
        JSONObject ret = new JSONObject();
        try {
            ret.put("data", data);
            ret.put("result", result);
            ret.put("msg", msg);
        } catch (JSONException e) {
        }

        return ret;
    }

    public static String getEnv(WebView webView, JSONObject jsonObject) {
        try {
            // getString throws when "key" is missing, which falls to the catch and returns null.
            // Only "system_version" is answered, so any other key also yields null.
            String key = jsonObject.getString("key");
            if ("system_version".equals(key)) {
                return android.os.Build.VERSION.RELEASE;
            }
        } catch (JSONException e) {
        }
        return null;
    }

    public static void callbackJS(WebView webView, JSONObject params, boolean result, String msg, Object data) {
        // With a null fallback, a missing callbackId gives null, and the overload below then sends
        // nothing. Calls that expect no reply can therefore omit it.
        String callbackId = params.optString(KEY_CALLBACK_ID, null);
        callbackJS(webView, callbackId, result, msg, data);
    }

    public static void callbackJS(WebView webView, String callbackId, boolean result, String msg, Object data) {
        if (callbackId != null) {
            JSCallbackSender.send(webView, callbackId, genCallbackJson(result, msg, data));
        }
    }

    public static void adEvent(WebContext context, JSONObject jsonObject) {
        // optString yields "" rather than null for a missing type, so parse still runs. The event
        // is sent only when AdEventType.parse returns a non-null type, with data possibly null.
        String typeStr = jsonObject.optString("type");
        JSONObject data = jsonObject.optJSONObject("data");
        AdEventType type = null;
        if (typeStr != null) {
            type = AdEventType.parse(typeStr);
        }
        if (type != null) {
            AdEvent event = new AdEvent(type, data);
            context.sendAdEvent(event);
        }
    }

    /**
     * 获取统计信息
     */
    public static String getStatInfo(WebContext context) {
        // Every key is first filled with a blank default (orientation 0). If the second block
        // fails part-way, for example on a null info object, the page still gets the full key set,
        // with real values up to the failure point.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("pkgName", "");
            json.putOpt("si", "");
            json.putOpt("ip", "");
            json.putOpt("os", "Android");
            json.putOpt("ve", "");
            json.putOpt("res", "");
            json.putOpt("resDp", "");
            json.putOpt("orientation", 0);
            json.putOpt("deviceId", "");
            json.putOpt("mac", "");
            json.putOpt("network", "");
            json.putOpt("spn", "");
            json.putOpt("model", "");
            json.putOpt("brand", "");
            json.putOpt("longitude", "");
            json.putOpt("latitude", "");
            json.putOpt("imei", "");
            json.putOpt("imsi", "");
            json.putOpt("sdkVersion", "");
        } catch (JSONException e) {
        }
        try {
            AppInfo appInfo = context.getAppInfo();
            DeviceInfo deviceInfo = context.getDeviceInfo();

            // putOpt ignores a null value, so a getter returning null keeps the blank default for
            // that key.
            json.putOpt("pkgName", appInfo.getPackageName());
            json.putOpt("si", deviceInfo.getSi());
            json.putOpt("ip", deviceInfo.getIp());
            json.putOpt("os", "Android");
            json.putOpt("ve", Build.VERSION.RELEASE);
            json.putOpt("res", deviceInfo.getScreenWidth() + "*" + deviceInfo.getScreenHeight());
            json.putOpt("resDp", deviceInfo.getScreenWidthDp() + "*" + deviceInfo.getScreenHeightDp());
            // Orientation is 1 when the device info reports "l" and 2 for any other value,
            // including null.
            json.putOpt("orientation", "l".equals(deviceInfo.getOrientation()) ? 1 : 2);
            // deviceId comes from the platform ANDROID_ID secure setting, not from DeviceInfo.
            json.putOpt("deviceId", Settings.Secure.getString(context.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            json.putOpt("mac", deviceInfo.getMac());
            // Calling toString on a null network type or SPN throws and ends the block. The keys
            // after it keep their defaults.
            json.putOpt("network", deviceInfo.getNetworkType().toString());
            json.putOpt("spn", deviceInfo.getSpn().toString());
            json.putOpt("model", Build.MODEL);
            json.putOpt("brand", Build.MANUFACTURER);
            json.putOpt("longitude", deviceInfo.getLongitude());
            json.putOpt("latitude", deviceInfo.getLatitude());

            //sdk info
            json.putOpt("sdkVersion", SdkInfo.getVersion());
        } catch (Exception e) {

        }
        return json.toString();
    }

    public static void downloadApp(WebContext context, JSONObject jsonObject) {
        // A missing "url" gives "", so the isEmpty check skips the download. The AdDownload event
        // has already been sent by then, so it fires even in that case.
        String url = jsonObject.optString("url");
        AdEvent event = new AdEvent(AdEventType.AdDownload);
        context.sendAdEvent(event);
        JSONObject data = jsonObject.optJSONObject("data");
        // finish is the optional data.downloadFeedback.finish array. A missing level at any depth
        // yields null, which is handed to FileUploadCallback as is.
        JSONObject downloadFeedback = data == null ? null : data.optJSONObject("downloadFeedback");
        JSONArray finish = downloadFeedback == null ? null : downloadFeedback.optJSONArray("finish");
        LOG.info(url);
        if (!url.isEmpty()) {
            // On Wi-Fi the download starts at once. Any other network type shows a confirmation
            // dialog instead, whose ConfirmListener gets the context and url for the OK button.
            if (context.getDeviceInfo().getNetworkType() == NetworkType.WIFI) {
                DownloadManager.getInstance().download(context.getContext(), url, new FileUploadCallback(url, finish));
            } else {
                //若非wifi网络，则提示框进行设置
                new AlertDialog.Builder(context.getContext())
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("下载确认")
                        .setMessage("确认下载应用？")
                        .setPositiveButton(android.R.string.ok, new ConfirmListener(context, url))
                        .setNegativeButton(android.R.string.cancel, new CancelListener())
                        .create().show();
            }
        }
    }

    public static void openWindow(WebContext context, JSONObject jsonObject) {
        LOG.debug("openWindow " + (jsonObject != null ? jsonObject.toString() : "null"));
        String url = jsonObject.optString("url");
        if (url != null && !url.isEmpty()) {
            Context ctx = context.getContext();
            if (!TextUtils.isEmpty(url)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
                    // A URL no app can handle raises an exception that the catch swallows, so the
                    // page gets no error.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } catch (Exception e) {

                }
            }
        }
    }


    public static String getAdData(WebContext context) {
        WebView webView = context.getWebView();
        // Only an AdWebView carries ad data. Any other WebView type gets an empty string.
        if (webView instanceof AdWebView) {
            return ((AdWebView) webView).getAdData();
        }
        return "";
    }

    public static void callServer(final WebContext context, JSONObject jsonObject) {
        // The request body sits two levels deep at data.data. If either level is missing, null is
        // sent as the body. callbackId comes from optString, so it is "" rather than null when
        // absent. ServerCallback receives it with the context so the reply can be routed back to
        // the page.
        JSONObject data = jsonObject.optJSONObject("data");
        JSONObject serverJson = data == null ? null : data.optJSONObject("data");
        String callbackId = jsonObject.optString("callbackId");

        AdServerApi.request(jsonObject.optString("api"), serverJson, new ServerCallback(callbackId, context));
    }

    public static void callStatUrls(WebContext context, JSONObject jsonObject) {
        JSONArray statUrls = jsonObject.optJSONArray("urls");
        // A missing or zero timeout falls back to 10000. For example, {"timeout":3000} gives 3000
        // and {} gives 10000.
        int timeout = jsonObject.optInt("timeout") == 0 ? 10000 : jsonObject.optInt("timeout");
        if (statUrls != null) {
            for (int i = 0; i < statUrls.length(); ++i) {
                try {
                    final String url = (String) statUrls.get(i);
                    // Each URL becomes its own background task, so a slow URL does not hold up the
                    // others. Entries whose get throws are logged and skipped.
                    TaskExecutor.execute(new StatUrlTask(TaskType.BACKGROUND, url, timeout));
                } catch (JSONException e) {
                    LOG.error(e);
                }
            }
        }
    }

    /**
     * Same loop as above for callers that already hold the array and timeout. Here the timeout
     * passes through unchanged, with no 10000 default for 0.
     */
    public static void callStatUrls(JSONArray statUrls, int timeout) {
        if (statUrls != null) {
            for (int i = 0; i < statUrls.length(); ++i) {
                try {
                    final String url = (String) statUrls.get(i);
                    TaskExecutor.execute(new StatUrlTask(TaskType.BACKGROUND, url, timeout));
                } catch (JSONException e) {
                    LOG.error(e);
                }
            }
        }
    }

}
