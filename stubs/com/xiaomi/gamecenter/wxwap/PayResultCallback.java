// Stand-in for Xiaomi's Weixin wap payment: the result callback.
package com.xiaomi.gamecenter.wxwap;

public interface PayResultCallback {
    void onError(int errorCode, String errorMsg);

    void onSuccess(String cpOrderId);
}
