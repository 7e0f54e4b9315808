/*
 * Writes an event's category, action and value as one debug log line.
 */
package com.mibetix.platform;

import android.content.Context;
import android.util.Log;

public class TrackerHelper {
    private static final String TAG = "TrackerHelper";

    public static void trackEvt(Context context, String category, String action, int value) {
        Log.d(TAG, category + " " + action + " " + value);
    }
}
