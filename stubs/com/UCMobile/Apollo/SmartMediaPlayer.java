// Stand-in for UC's Apollo media player: the Android MediaPlayer behind an AutoVideoView.
package com.UCMobile.Apollo;

import android.media.MediaPlayer;

public class SmartMediaPlayer {
    public interface OnErrorListener {
        boolean onError(SmartMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(SmartMediaPlayer mp);
    }

    private final MediaPlayer player;

    SmartMediaPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void release() {
        player.release();
    }
}
