// Stand-in for Tencent MSDK's eWechatScene: where a Weixin share goes.
package com.tencent.msdk.api;

public enum eWechatScene {
    WechatScene_Session(0), WechatScene_Timeline(1);

    private final int value;

    eWechatScene(int value) {
        this.value = value;
    }

    public static eWechatScene getEnum(int value) {
        for (eWechatScene s : values()) {
            if (s.value == value)
                return s;
        }
        return null;
    }
}
