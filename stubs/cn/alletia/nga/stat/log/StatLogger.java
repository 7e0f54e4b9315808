// Stand-in for the NGA ad SDK's statistics: each event is logged with its values (tag "StatLogger").
package cn.alletia.nga.stat.log;

import android.text.TextUtils;
import android.util.Log;

public class StatLogger {
    private static final StatLogger sInstance = new StatLogger();

    public static StatLogger getInstance() {
        return sInstance;
    }

    public void log(String event, String... values) {
        Log.i("StatLogger", event + " " + TextUtils.join(",", values));
    }
}
