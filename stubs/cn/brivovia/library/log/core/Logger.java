// Stand-in for the library's logger: messages go to Android's log, tagged with the simple class name.
package cn.brivovia.library.log.core;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String name) {
        return new Logger(name.substring(name.lastIndexOf('.') + 1));
    }

    public void debug(String msg, Object... args) {
        StringBuilder text = new StringBuilder(msg);
        for (Object arg : args) {
            text.append(' ').append(arg);
        }
        Log.d(tag, text.toString());
    }

    public void warn(String msg) {
        Log.w(tag, msg);
    }
}
