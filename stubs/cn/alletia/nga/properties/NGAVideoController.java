// Stand-in for the NGA ad SDK's controller of a loaded video ad: showAd starts the registered
// activity with the ad as a bid, and the statuses that activity sends for its videoId reach the
// ad's listener.
package cn.alletia.nga.properties;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import org.json.JSONObject;

import java.util.UUID;

import cn.alletia.nga.message.MessageDispatcher;

public class NGAVideoController implements NGAdController {
    private static int sLastVideoId = 0;

    private final NGAVideoProperties properties;
    private final Class<? extends Activity> activityClass;
    private final String videoUrl;

    public NGAVideoController(NGAVideoProperties properties, Class<? extends Activity> activityClass, String videoUrl) {
        this.properties = properties;
        this.activityClass = activityClass;
        this.videoUrl = videoUrl;
    }

    public void showAd() {
        int videoId = ++sLastVideoId;
        MessageDispatcher.getInstance().register(videoId, this::onStatus);
        String bid = "{\"data\":{\"seatbids\":[{\"videos\":[{\"url\":" + JSONObject.quote(videoUrl) + "}]}]}}";
        properties.activity.startActivity(new Intent(properties.activity, activityClass)
                .putExtra("content", bid)
                .putExtra("appId", properties.appId)
                .putExtra("positionId", properties.positionId)
                .putExtra("impId", UUID.randomUUID().toString())
                .putExtra("platformId", "android")
                .putExtra("videoId", videoId));
    }

    // 0 shown, 3 played to its end, 4 closed, 5 error (code in arg2, text in obj), 10 clicked
    private boolean onStatus(Message msg) {
        NGAVideoListener listener = properties.getListener();
        switch (msg.what) {
            case 0: listener.onShowAd(); break;
            case 3: listener.onCompletedAd(); break;
            case 4: listener.onCloseAd(); break;
            case 5: listener.onErrorAd(msg.arg2, (String) msg.obj); break;
            case 10: listener.onClickAd(); break;
            default: break;
        }
        return true;
    }
}
