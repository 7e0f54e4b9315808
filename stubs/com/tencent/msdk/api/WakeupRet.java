// Stand-in for Tencent MSDK's WakeupRet: a wake-up of the game by a platform.
package com.tencent.msdk.api;

public class WakeupRet {
    public int platform;
    public int flag;
    public String desc = "";

    @Override
    public String toString() {
        return "WakeupRet platform=" + platform + " flag=" + flag + " desc=" + desc;
    }
}
