/*
 * Keeps one process-wide handler, made on the first getInstance call, that stores the context
 * given to initServer and logs the call.
 */
package com.jellyblast.cmcm;

import android.content.Context;
import android.util.Log;

public class GcmPushHandler {
    private static final String TAG = "GcmPushHandler";
    /**
     * Created by the first getInstance call and then reused by every later caller.
     */
    private static GcmPushHandler _instance = null;
    private Context _context = null;

    public static GcmPushHandler getInstance() {
        if (_instance == null) {
            _instance = new GcmPushHandler();
        }
        return _instance;
    }

    public void initServer(Context context) {
        _context = context;
        Log.d(TAG, "initServer");
    }
}
