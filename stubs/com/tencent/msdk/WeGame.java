// Stand-in for Tencent MSDK's WeGame: the platform ids of a login record (EPlatform's values).
package com.tencent.msdk;

public class WeGame {
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;
}
