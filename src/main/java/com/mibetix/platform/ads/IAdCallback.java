package com.mibetix.platform.ads;

// What NgAdManager reports: a load's result and a play's result, each under its id.
public interface IAdCallback {
    void adLoad(int id, boolean result, String msg);

    void adPlay(int id, boolean result);
}
