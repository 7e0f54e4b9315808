/*
 * Starts the ad SDK (NgAdManager) lazily and relays its load and play results to the native game
 * as small JSON strings through DeviceManager.nativeCall. The first call of isAdReady, showAd or
 * loadAd initializes the SDK against the current AppActivity's application and registers this
 * object as its callback. Later calls reuse that SDK object. The lifecycle methods only log.
 */
package com.mibetix.platform;

import android.util.Log;

import com.mibetix.client.jni.DeviceManager;
import com.mibetix.jellyblast.AppActivity;
import com.mibetix.platform.ads.IAdCallback;
import com.mibetix.platform.ads.NgAdManager;

import org.json.JSONObject;

public class VideoAdManager implements IAdCallback {
    private static final String TAG = "VideoAdManager";
    private static VideoAdManager _instance = null;

    private NgAdManager _ads = null;

    public static VideoAdManager getInstance() {
        if (_instance == null) {
            _instance = new VideoAdManager();
        }
        return _instance;
    }

    // the game's first ad call starts the ad SDK, which then loads an ad
    private NgAdManager ads() {
        if (_ads == null) {
            _ads = NgAdManager.getInstance();
            // Needs AppActivity to be alive: its getInstance returns null before onCreate and
            // after onDestroy, so the first ad call must come in between.
            _ads.initSDK(AppActivity.getInstance().getApplication());
            _ads.init(this);
        }
        return _ads;
    }

    public boolean isAdReady() {
        return ads().isAdReady();
    }

    public void showAd() {
        ads().showAd();
    }

    // the game's next try, after a failed load or after an ad was shown: the SDK loads the next ad
    public void loadAd() {
        if (_ads == null) {
            ads();
        } else {
            _ads.loadAd();
        }
    }

    @Override
    public void adLoad(int id, boolean result, String msg) {
        // JSONObject.quote escapes msg and wraps it in quotes; for example id 3, result false and
        // msg "no fill" give {"id":3,"result":false,"msg":"no fill"}.
        DeviceManager.nativeCall("adLoad", "{\"id\":" + id + ",\"result\":" + result + ",\"msg\":" + JSONObject.quote(msg) + "}");
    }

    @Override
    public void adPlay(int id, boolean result) {
        DeviceManager.nativeCall("adPlay", "{\"id\":" + id + ",\"result\":" + result + "}");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
