// Stand-in for GDT's AbstractInterstitialADListener: the receiver of an interstitial ad's events.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
    public abstract void onADReceive();
    public abstract void onNoAD(int errorCode);
    public void onADOpened() {}
    public void onADExposure() {}
    public void onADClicked() {}
    public void onADClosed() {}
}
