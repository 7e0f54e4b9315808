/*
 * Exposes native functions from the ng_util library, loaded once when the class initializes. A
 * load failure is reported to CrashReporter instead of thrown, so the class still loads and only
 * calls to the native methods fail. decode asks native code for the output size, allocates that
 * buffer, and lets native code fill it.
 */
package cn.brivovia.library.util;

import cn.brivovia.library.crash.CrashReporter;

public class NativeUtil {
    static {
        try {
            System.loadLibrary("ng_util");
        } catch (Throwable t) {
            CrashReporter.getInstance().reportException(t, "ng_util");
        }
    }

    public static byte[] decode(byte[] data) {
        if (data == null) {
            return null;
        }
        int outSize = DbTlEZWNvZGUSize(data.length);
        // A reported size of zero or less returns null without running the decoder.
        if (outSize <= 0) {
            return null;
        }
        byte[] out = new byte[outSize];
        // Any non-zero status discards the buffer. Callers therefore see null for null input, a
        // bad size and a failed decode alike.
        if (DbTlEZWNvZGU(data, out) == 0) {
            return out;
        }
        return null;
    }

    public native static byte[] AbTlEZWNvZGUAry(int size);

    public native static int EbTlFbmNvZGU(byte[] data, byte[] out);

    public native static int EbTlFbmNvZGUSize(int rawSize);

    public native static int DbTlEZWNvZGU(byte[] data, byte[] outData);

    public native static int DbTlEZWNvZGUSize(int encodedSize);

    public native static boolean fileExists(String name);

    public native static long lastAccessTime(String path);

    public native static String getMd5(String path);

    public native static String getProcessInfo(String pid);
}
