// Stand-in for the cn.brivovia support library's crash reporter: logs each exception reported to it.
package cn.brivovia.library.crash;

import android.util.Log;

public class CrashReporter {
    private static CrashReporter sInstance = null;

    public static CrashReporter getInstance() {
        if (sInstance == null) {
            sInstance = new CrashReporter();
        }
        return sInstance;
    }

    public void reportException(Throwable t, String where) {
        Log.e("CrashReporter", where + ": " + t);
    }
}
