package cn.alletia.nga.plugin.tit.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// VideoAdActivity's handler: message 1 says the player is ready, so the "preparing" text goes.
class VideoAdHandler extends Handler {
    private final VideoAdActivity activity;

    VideoAdHandler(VideoAdActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.loadingText.setText("");
        }
    }
}
