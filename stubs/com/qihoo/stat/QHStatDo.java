// Stand-in for 360's statistics SDK: started by the 360 build, told when the game exits.
package com.qihoo.stat;

import android.content.Context;
import android.util.Log;

public class QHStatDo {
    private static final String TAG = "QHStatDo";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void OnExit() {
        Log.d(TAG, "OnExit");
    }
}
