// Stand-in for the NGA ad SDK's web context: it builds the AdWebView of an ad's template page and
// is the page's "nga" JavaScript interface: the app, the network, the ad, and the page's events.
package cn.alletia.nga.plugin.tit.core;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import cn.alletia.nga.plugin.event.AdEvent;
import cn.alletia.nga.plugin.event.AdEventListener;
import cn.alletia.nga.sdk.SdkManager;

public class WebContext {
    private final Context context;
    private AdEventListener listener;
    private JSONObject appInfo;
    private SdkManager.DeviceInfo deviceInfo;
    private AdWebView view;

    public WebContext(Context context) {
        this.context = context;
    }

    public void setEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void setAppInfo(JSONObject appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfo(SdkManager.DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public AdWebView build() {
        view = new AdWebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(this, "nga");
        return view;
    }

    @JavascriptInterface
    public String getAppInfo() {
        return appInfo.toString();
    }

    @JavascriptInterface
    public String getNetworkType() {
        return deviceInfo.getNetworkType();
    }

    @JavascriptInterface
    public String getAdContent() {
        return view.adContent;
    }

    // type: AdClick, AdClose, AdDownload or AdLoadFail
    @JavascriptInterface
    public void onEvent(String type, String data, String message) {
        listener.onAdEvent(new AdEvent(AdEvent.Type.valueOf(type), data, message));
    }
}
