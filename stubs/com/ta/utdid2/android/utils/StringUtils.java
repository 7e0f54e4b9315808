// Stand-in for the device-id library's StringUtils, whose isEmpty the 360 share uses.
package com.ta.utdid2.android.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
