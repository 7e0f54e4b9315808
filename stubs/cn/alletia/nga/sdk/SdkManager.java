// Stand-in for the NGA ad SDK's manager: the settings, the app that NGASDK.init names, and the
// device's network.
package cn.alletia.nga.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.util.Map;

import cn.alletia.nga.config.SdkConfig;

public class SdkManager {
    private static final SdkManager sInstance = new SdkManager();

    private final SdkConfig config = new SdkConfig();
    private Context context;
    private String appId;

    public static SdkManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public JSONObject getAppInfo() {
        return new JSONObject(Map.of("appId", appId, "packageName", context.getPackageName()));
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    public class DeviceInfo {
        // the active network's type (ConnectivityManager.TYPE_*), -1 with none
        public String getNetworkType() {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            return String.valueOf(info == null ? -1 : info.getType());
        }
    }
}
