// Stand-in for the NGA ad SDK's request of a video ad: the activity it is shown from, the app's and
// the ad position's ids, and its listener.
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAVideoProperties {
    final Activity activity;
    final String appId;
    final String positionId;
    private NGAVideoListener listener;

    public NGAVideoProperties(Activity activity, String appId, String positionId) {
        this.activity = activity;
        this.appId = appId;
        this.positionId = positionId;
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }

    public NGAVideoListener getListener() {
        return listener;
    }
}
