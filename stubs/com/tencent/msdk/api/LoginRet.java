// Stand-in for Tencent MSDK's LoginRet: a login result or login record.
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
    public int platform;
    public int flag;
    public String desc = "";
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public Vector<TokenRet> token = new Vector<TokenRet>();

    public LoginRet() {
    }

    public LoginRet(int platform, int flag, String desc) {
        this.platform = platform;
        this.flag = flag;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "LoginRet platform=" + platform + " flag=" + flag + " desc=" + desc + " open_id=" + open_id;
    }
}
