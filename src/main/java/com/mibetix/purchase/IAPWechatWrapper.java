/*
 * Holds only the platform name "Wechat" in a public static field.
 */
package com.mibetix.purchase;

public class IAPWechatWrapper {
    public static String PLATFORM = "Wechat";
}
