/*
 * Hashes a string's bytes, encoded in the platform's default charset, through
 * MD5.getMessageDigest.
 */
package com.mibetix.purchase.billing;

import com.mibetix.utils.MD5;

public class MD5Util {

    public static String string2MD5(String inStr) {
        return MD5.getMessageDigest(inStr.getBytes());
    }
}
