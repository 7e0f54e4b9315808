// Stand-in for UC's Apollo video view: Android's own VideoView, whose player's readiness and errors
// reach the Apollo listeners.
package com.UCMobile.Apollo;

import android.content.Context;
import android.widget.VideoView;

public class AutoVideoView extends VideoView {
    public AutoVideoView(Context context) {
        super(context);
    }

    public void setOnPreparedListener(SmartMediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(mp -> listener.onPrepared(new SmartMediaPlayer(mp)));
    }

    public void setOnErrorListener(SmartMediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener((mp, what, extra) -> listener.onError(new SmartMediaPlayer(mp), what, extra));
    }
}
