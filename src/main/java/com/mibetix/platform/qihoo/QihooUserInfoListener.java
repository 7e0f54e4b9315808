package com.mibetix.platform.qihoo;

public interface QihooUserInfoListener {
    // the user the access token belongs to, or null when the request failed
    void onGotUserInfo(QihooUserInfo userInfo);
}
