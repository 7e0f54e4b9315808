/*
 * Wraps a rewarded-video ad SDK behind AdvertisementPlatform. init takes the app and placement IDs
 * from its parameters or from manifest meta-data, then configures and initializes the SDK. Only
 * after both the init callback and the follow-up start callback succeed is the platform marked
 * inited, and at that point it requests an ad at once. loadAds builds a load listener and a
 * playback listener, then requests one rewarded video; the cached ad is kept in mNGRewardVideoAd
 * and reported through the AdvertisementListener. showAds plays that ad, and its close or error
 * callback reports whether a reward was earned and clears the stored ad.
 */
package com.branozo.onesdk.platform.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.alletia.nga.NGAdSdk;
import cn.alletia.nga.ad.NGAdBase;
import cn.alletia.nga.ad.NGRewardVideoAd;
import cn.alletia.nga.config.AdPlacement;
import cn.alletia.nga.config.NGAdConfig;
import cn.alletia.nga.config.NGCustomController;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.utils.AndroidUtil;

public class NgadPlatform extends AdvertisementPlatform {
    private static final String TAG = "NgadPlatform";

    /**
     * Empty until init fills them from the parameters, or from the "ngad_appid" and "ngad_adid"
     * meta-data when a parameter is missing or empty.
     */
    private String _appID = "";
    private String _adID = "";

    /**
     * Reward flag for the current playback: cleared in showAds, set by onVideoComplete or
     * onRewardArrived, and read when the ad closes or errors.
     */
    private boolean _isComplete = false;
    private NGRewardVideoAd mNGRewardVideoAd;
    private boolean isLoading = false;
    private NGAdBase.RewardVideoAdListener mRewardVideoListener;
    private NGRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener;
    /**
     * Start time of the last load request, used to throttle loadAds to one request per 15 seconds.
     */
    private long loadTimestamp = 0L;

    public NgadPlatform(Activity activity, AdvertisementListener listener) {
        super(activity, listener);
    }

    @Override
    protected void init(String... initParameter) {
        // Below API 24 the method returns before touching any state, so the platform stays
        // uninited and every later load or show call exits early.
        if (Build.VERSION.SDK_INT < 24) {
            Log.w(TAG, "Ads from UC Games (Jiuyou) cannot be played on devices with an SDK version below 24.");
            return;
        }
        if (_isInited) {
            Log.w(TAG, "It had inited!");
            return;
        }

        super.init(initParameter);

        // Positional parameters are used only when at least two are given: index 0 is the app ID
        // and index 1 is the placement ID; a single parameter is ignored.
        if (initParameter.length >= 2) {
            _appID = initParameter[0];
            _adID = initParameter[1];
        }

        if (TextUtils.isEmpty(_appID)) {
            _appID = AndroidUtil.getMetaValue(_activity, "ngad_appid");
        }

        if (TextUtils.isEmpty(_adID)) {
            _adID = AndroidUtil.getMetaValue(_activity, "ngad_adid");
        }

        // With either ID still empty the SDK is never initialized and no onInitResult is sent.
        if (TextUtils.isEmpty(_appID) || TextUtils.isEmpty(_adID)) {
            return;
        }

        try {
            // SDK debug mode follows the app's debuggable flag, so debug builds get SDK debug
            // output and release builds do not.
            boolean isDebug = (_activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            NGAdConfig ngAdConfig = new NGAdConfig.Builder()
                    .setAppId(_appID)
                    .setCustomController(getNGCustomController())
                    .setDebug(isDebug)
                    .build();
            NGAdSdk.init(_activity, ngAdConfig, initCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Privacy controller passed to the SDK: phone-state access is refused and no IMEI is supplied,
     * while every other permission and identifier defers to the superclass default.
     */
    private static NGCustomController getNGCustomController() {
        return new NGCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public String getDevImei() {
                return null;
            }

            @Override
            public boolean isCanUseLocation() {
                return super.isCanUseLocation();
            }

            @Override
            public boolean alist() {
                return super.alist();
            }

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }
        };
    }

    /**
     * Init is two-stage: success of NGAdSdk.init triggers NGAdSdk.start, and onInitResult(true)
     * fires only when start also succeeds; a failure at either stage reports false.
     */
    NGAdSdk.Callback initCallback = new NGAdSdk.Callback() {
        @Override
        public void success() {
            NGAdSdk.start(new NGAdSdk.Callback() {
                @Override
                public void success() {
                    _isInited = true;
                    Log.d(TAG, "ngad init success");
                    _advertisementListener.onInitResult(true, PlatformEnum.Ngad.getPlatform());
                    // The first ad is preloaded right after init, so a show may already be
                    // possible without an explicit load call from the caller.
                    loadAds();
                }

                @Override
                public void fail(int errCode, String errMsg) {
                    _isInited = false;
                    _advertisementListener.onInitResult(false, PlatformEnum.Ngad.getPlatform());
                }
            });
        }

        @Override
        public void fail(int errCode, String errMsg) {
            _isInited = false;
            _advertisementListener.onInitResult(false, PlatformEnum.Ngad.getPlatform());
        }
    };

    @Override
    protected void loadAds(String... strings) {
        if (!_isInited) {
            Log.w(TAG, "ngad not inited!");
            return;
        }

        // Request for the placement ID; the orientation value is passed through unchanged.
        AdPlacement adCfg = new AdPlacement.Builder().setCodeId(_adID)
                .setOrientation(1)
                .build();
        NGAdBase mNGAdNative = NGAdSdk.getAdManager().createAdNative(_activity);

        // The listeners are rebuilt on every call, including throttled ones, so the fields always
        // hold the newest instances for the next request and show.
        mRewardVideoListener = new NGAdBase.RewardVideoAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                isLoading = false;
                Log.i(TAG, "ngad reward load fail: errCode: " + errCode + ", errMsg: " + errMsg);
                _advertisementListener.onLoadResult(false, true, PlatformEnum.Ngad.getPlatform(), "code:" + errCode + ",msg:" + errMsg);
            }

            @Override
            public void onRewardVideoAdLoad(NGRewardVideoAd ad) {
                Log.i(TAG, "ngad load success");
            }

            // Only the cached callback stores the ad and reports success; onRewardVideoAdLoad
            // merely logs, so a show before caching finishes finds isReady false.
            @Override
            public void onRewardVideoCached(NGRewardVideoAd ad) {
                Log.i(TAG, "ngad cached success 2");
                isLoading = false;
                mNGRewardVideoAd = ad;
                _advertisementListener.onLoadResult(true, true, PlatformEnum.Ngad.getPlatform(), "");
            }
        };

        mRewardVideoAdInteractionListener = new NGRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i(TAG, "ngad reward show");
                _advertisementListener.onLog("VideoDidStartPlaying", PlatformEnum.Ngad.getPlatform(), "");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.i(TAG, "ngad reward click");
            }

            // Reports the reward flag gathered during playback and then drops the ad, so isReady
            // becomes false and the next loadAds issues a fresh request.
            @Override
            public void onAdClose() {
                Log.i(TAG, "ngad reward close");
                _advertisementListener.onShowResult(_isComplete, true, PlatformEnum.Ngad.getPlatform(), "");
                mNGRewardVideoAd = null;
            }

            @Override
            public void onVideoComplete() {
                _isComplete = true;
                Log.i(TAG, "ngad reward onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Log.i(TAG, "ngad reward onVideoError");
                _advertisementListener.onShowResult(_isComplete, true, PlatformEnum.Ngad.getPlatform(), "");
                mNGRewardVideoAd = null;
            }

            @Override
            public void onRewardArrived(boolean b, int i, Bundle bundle) {
                Log.i(TAG, "ngad reward onRewardArrived");
                // A reward notice counts as completion even if onVideoComplete never fires.
                _isComplete = true;
            }

            @Override
            public void onSkippedVideo() {
                Log.i(TAG, "ngad reward onSkippedVideo");
            }
        };

        // A call within 15 s of the last request start returns with no callback at all. For
        // example, with loadTimestamp at 100000 ms, a call at 110000 ms (difference 10000)
        // returns, while one at 116000 ms proceeds.
        if ((System.currentTimeMillis() - loadTimestamp < 15 * 1000) || !_isInited) {
            return;
        }

        // At most one request is in flight; isLoading is cleared only by onError or
        // onRewardVideoCached, and while it is set each call reports a failed load instead of
        // starting another.
        if (isLoading) {
            _advertisementListener.onLoadResult(false, true, PlatformEnum.Ngad.getPlatform(), "ngad:ad is loading!");
        } else if (isReady(true)) {
            _advertisementListener.onLoadResult(true, true, PlatformEnum.Ngad.getPlatform(), "ngad:ad has been loaded!");
        } else {
            Log.w(TAG, "ngad load ad");
            isLoading = true;
            loadTimestamp = System.currentTimeMillis();
            mNGAdNative.loadRewardVideoAd(adCfg, mRewardVideoListener);
        }
    }

    @Override
    protected void showAds(boolean isRewardAd, String... showParameter) {
        if (!_isInited) {
            Log.w(TAG, "not inited!");
            return;
        }

        // The interaction listener is attached just before showing, so the callbacks use the
        // listener built by the latest loadAds.
        if (isReady(isRewardAd)) {
            _isComplete = false;
            mNGRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);
            mNGRewardVideoAd.showRewardVideoAd(_activity);
        } else {
            _advertisementListener.onShowResult(false, isRewardAd, PlatformEnum.Ngad.getPlatform(), "ngad:Ad is not ready");
        }
    }

    @Override
    protected boolean isReady(boolean isRewardAd) {
        // Ready only when an ad has been cached, its mediation manager exists and that manager
        // reports ready; the isRewardAd argument is not consulted.
        return mNGRewardVideoAd != null && mNGRewardVideoAd.getMediationManager() != null &&
                mNGRewardVideoAd.getMediationManager().isReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cached ad's mediation resources; the ad reference itself is left in the
        // field.
        if (mNGRewardVideoAd != null && mNGRewardVideoAd.getMediationManager() != null) {
            mNGRewardVideoAd.getMediationManager().destroy();
        }
    }
}
