/*
 * Drives rewarded video ads from the NGA SDK through one lazily created instance. initSDK
 * initializes the SDK and registers its video activity; init then stores the callback and starts a
 * load. The listener keeps the controller handed over when an ad is ready, reports load results to
 * the callback under id 9, and tracks completion in mCompleted until the ad closes. showAd plays
 * only while a controller is held.
 */
package com.mibetix.platform.ads;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.plugin.tit.video.VideoAdActivity;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdController;

import com.mibetix.jellyblast.AppActivity;

public class NgAdManager {

	private static  NgAdManager _instance;
	private IAdCallback _callback = null;
	private static Activity _activity;
	private static final String TAG = "MobvistaManager";

	private static final String APPID = "1000004163";
	private static final String ADID = "1000004163";

	private NGAVideoController mController;
	/**
	 * Set by onCompletedAd and reset after each close, so a completion never carries over into the
	 * next ad.
	 */
	private boolean mCompleted = false;

	private NGAVideoListener mAdListener = new NGAVideoListener() {

		@Override
		public void onReadyAd(NGAdController controller) {
			Log.e(TAG, "ad onReadyAd");
			mController = (NGAVideoController) controller;
			// isAdReady is true at this point because the controller was just stored.
			_callback.adLoad(9, isAdReady(), "");
		}

		@Override
		public void onRequestAd() {
			Log.e(TAG, "ad onRequestAd");
		}

		@Override
		public void onShowAd() {
			Log.e(TAG, "ad onShowAd");
		}

		@Override
		public void onErrorAd(int code, String message) {
			Log.e(TAG, "ad onErrorAd");
			// A failed load reports not ready under the same id 9 as a successful one.
			_callback.adLoad(9, false, "");
		}

		@Override
		public void onCloseAd() {
			Log.e(TAG, "ad onCloseAd");
			// A close is reported under id 8 as a play only if the video completed. The shown
			// controller is used up, so the ad is no longer ready until the next load.
			mController = null;
			if (_callback != null)
				_callback.adPlay(8, mCompleted);
			mCompleted = false;
		}

		@Override
		public void onClickAd() {
			Log.e(TAG, "ad onClickAd");
		}

		@Override
		public void onCompletedAd() {
			Log.e(TAG, "ad onCompletedAd");
			mCompleted = true;
		}
	};

	public static NgAdManager getInstance() {
		if (_instance == null) {
			_instance = new NgAdManager();
		}
		return _instance;
	}

	public boolean getAdRepeatStatus() {
		return false;
	}

	private NgAdManager() {
	}

	public void init(IAdCallback callback) {
		_callback = callback;
		loadAd();
	}

	// 初始化NGA SDK
	public void initSDK(Application application) {
		NGASDK ngasdk = NGASDKFactory.getNGASDK();
		ngasdk.init(application, APPID, new NGASDK.InitCallback() {
			@Override
			public void success() {
				Log.e(TAG, "init success");
			}

			@Override
			public void fail(Throwable t) {
				Log.e(TAG, "init fail:" + t);
			}
		});
		// 必须要注册激励视频界面
		ngasdk.registerActivity(VideoAdActivity.class);
	}

	/**
	 * Readiness means only that a controller from onReadyAd is held; onCloseAd clears it.
	 */
	public Boolean isAdReady() {
		if (null != mController) {
			return true;
		}
		return false;
	}

	// _activity is taken at each load, so a load uses the current activity.
	public void loadAd() {
		_activity = AppActivity.getInstance();

		// set options and load ad
		NGAVideoProperties properties = new NGAVideoProperties(_activity,
				APPID, ADID);
		properties.setListener(mAdListener);

		NGASDKFactory.getNGASDK().loadAd(properties);
	}

	/**
	 * Without a held controller the call does nothing, and it never starts a load itself, so
	 * loadAd must be called again after each close.
	 */
	public void showAd() {
		if (isAdReady()) {
			mController.showAd();
		}
	}
}
