// Stand-in for 360's push SDK, which the 360 build starts.
package com.qihoo.psdk;

import android.content.Context;
import android.util.Log;

public class QPushAgent {
    public static void init(Context context) {
        Log.d("QPushAgent", "init " + context.getPackageName());
    }
}
