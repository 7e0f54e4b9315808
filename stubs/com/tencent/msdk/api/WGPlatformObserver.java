// Stand-in for Tencent MSDK's WGPlatformObserver: the game's receiver of MSDK results.
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);
    void OnShareNotify(ShareRet ret);
    void OnWakeupNotify(WakeupRet ret);
    void OnRelationNotify(RelationRet ret);
    void OnLocationNotify(RelationRet ret);
    void OnLocationGotNotify(LocationRet ret);
    void OnFeedbackNotify(int platform, String url);
    String OnCrashExtMessageNotify();
    void OnAddWXCardNotify(CardRet ret);
}
