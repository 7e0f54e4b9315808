// Stand-in for the NGA ad SDK: it serves only the video ad that a test or run hands to setAd (its
// video URL); with none, a load answers onErrorAd.
package cn.alletia.nga;

import android.app.Activity;
import android.content.Context;

import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.sdk.SdkManager;

public class NGASDK {
    public interface InitCallback {
        void success();

        void fail(Throwable t);
    }

    private static String sVideoUrl = null;

    private Class<? extends Activity> activityClass;

    // Set-up for tests and runs only: the video ad served (null: none).
    public static void setAd(String videoUrl) {
        sVideoUrl = videoUrl;
    }

    public void init(Context context, String appId, InitCallback callback) {
        SdkManager.getInstance().init(context, appId);
        callback.success();
    }

    // the activity that plays the video ads
    public void registerActivity(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public void loadAd(NGAVideoProperties properties) {
        NGAVideoListener listener = properties.getListener();
        listener.onRequestAd();
        if (sVideoUrl == null) {
            listener.onErrorAd(1, "no ad");
        } else {
            listener.onReadyAd(new NGAVideoController(properties, activityClass, sVideoUrl));
        }
    }
}
