package com.mibetix.utils;

public class Base64 {

    // URL-safe, so that the result can be a file name
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }
}
