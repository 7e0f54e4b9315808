// Stand-in for Baidu's single-game SDK callback: the SDK's answer as JSON.
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
    void onResponse(String response);
}
