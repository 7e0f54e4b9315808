// Stand-in for Tencent MSDK's ShareRet: the result of a Weixin share.
package com.tencent.msdk.api;

public class ShareRet {
    public int platform;
    public int flag;
    public String desc = "";

    @Override
    public String toString() {
        return "ShareRet platform=" + platform + " flag=" + flag + " desc=" + desc;
    }
}
