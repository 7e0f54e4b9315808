// Stand-in for the NGA ad SDK's listener of a video ad.
package cn.alletia.nga.properties;

public interface NGAVideoListener {
    void onReadyAd(NGAdController controller);

    void onRequestAd();

    void onShowAd();

    void onErrorAd(int code, String message);

    void onCloseAd();

    void onClickAd();

    void onCompletedAd();
}
