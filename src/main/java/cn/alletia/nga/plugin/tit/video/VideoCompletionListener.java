package cn.alletia.nga.plugin.tit.video;

import android.media.MediaPlayer;
import android.os.Message;

import cn.alletia.nga.message.MessageDispatcher;

// The video played to its end: it is not restarted on return, and status 3 (completed) is sent for
// the activity's video id, as VideoAdActivity sends its other statuses.
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private final VideoAdActivity activity;

    VideoCompletionListener(VideoAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.played = true;
        Message msg = new Message();
        msg.arg1 = activity.getIntent().getIntExtra("videoId", 0);
        msg.what = 3;
        MessageDispatcher.getInstance().send(msg);
    }
}
