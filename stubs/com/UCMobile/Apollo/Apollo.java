// Stand-in for UC's Apollo video player library: AutoVideoView plays through Android's own
// VideoView and MediaPlayer, which need no library loaded, so there is no library path to set.
package com.UCMobile.Apollo;

import android.content.Context;

public class Apollo {
    public static void setLoadLibraryFromAppLibPath(boolean fromAppLibPath) {
    }

    public static void updateAppLibPath(Context context) {
    }
}
