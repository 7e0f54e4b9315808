/*
 * Static error logger: catchException writes the error and its stack trace at error level, tagged
 * with the last scene and user name set, which start as 0 and empty.
 */
package com.mibetix.platform;

import android.util.Log;

public class CrashManager {
    private static final String TAG = "CrashManager";

    private static int _scene = 0;
    private static String _userName = "";

    public static void catchException(Throwable e, String tag) {
        Log.e(TAG, tag + " scene=" + _scene + " user=" + _userName + ": " + e, e);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void setScene(int scene) {
        _scene = scene;
    }

    public static void setUserName(String userName) {
        _userName = userName;
        Log.d(TAG, "user " + userName);
    }
}
