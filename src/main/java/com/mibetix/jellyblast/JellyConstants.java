/*
 * Classifies an operator string by exact match against two fixed code lists. A null, shorter or
 * differently formatted string matches neither, so both methods return false.
 */
package com.mibetix.jellyblast;

import java.util.Arrays;
import java.util.List;

public class JellyConstants {
    // SIM operators by MCC+MNC
    private static final List<String> CHINA_MOBILE = Arrays.asList("46000", "46002", "46004", "46007", "46008");
    private static final List<String> CHINA_UNICOM = Arrays.asList("46001", "46006", "46009");

    public static boolean isChinaMobile(String operator) {
        return CHINA_MOBILE.contains(operator);
    }

    public static boolean isChinaUnicom(String operator) {
        return CHINA_UNICOM.contains(operator);
    }
}
