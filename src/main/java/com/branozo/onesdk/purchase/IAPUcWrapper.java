/*
 * Adapts the UC game SDK to the IAPWrapper purchase interface. init takes the game id, key and api
 * key from its arguments or from manifest meta-data, then starts the SDK's asynchronous
 * initialization. Outcomes come back through an event receiver that onCreate registers and
 * onDestroy unregisters. That receiver reports init and payment results to the listener, forwards
 * login events to UcPlatform, and quits the app when exit is confirmed. purchase sends pay
 * parameters and schedules a one-second check that falls back to checkOrderAndReturnResult. The
 * constructor stores itself in a static field, so getInstance returns the most recently
 * constructed wrapper.
 */
package com.branozo.onesdk.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.platform.login.UcPlatform;
import com.branozo.onesdk.utils.AndroidUtil;

import org.json.JSONObject;

public class IAPUcWrapper extends IAPWrapper {
	private static IAPUcWrapper _instance;
	private static final String TAG = "IAPUcWrapper";
	private String _appName = "柠檬游戏";
	/**
	 * Any value other than "portrait" makes init request landscape.
	 */
	private String _orientation = "portrait"; // landscape
	/**
	 * purchase resets this to false just after calling pay, and onPause sets it to true; the
	 * delayed check reads it to see whether the activity paused in between.
	 */
	private boolean isOnPause = false;
	private Handler handler = new Handler();
	private int _gameId = 0;
	private String _apiKey = "";

	private SDKEventReceiver _receiver = new SDKEventReceiver() {
		// 初始化回调
		@Subscribe(event = 1)
		private void onInitSucc() {
			Log.i(TAG, "onInitSucc");
			// init has already reported Initing, so this is a second initComplete call, this time
			// with the final state.
			_initState = PurchaseInitState.InitedSuccess;
			_listener.initComplete(_platform, _initState);
		} // end onInitSucc()

		@Subscribe(event = 2)
		private void onInitFailed(String msg) {
			Log.i(TAG, "onInitFailed");
			_initState = PurchaseInitState.InitedFail;
			_listener.initComplete(_platform, _initState);
		} // end onInitFailed(String msg)

		// 登录回调
		@Subscribe(event = 4)
		private void onLoginSucc(String result) {
			UcPlatform.getInstance().loginCallback(result);
		} // end onLoginSucc(String result)

		@Subscribe(event = 5)
		private void onLoginFailed(String msg) {
			// A login failure reaches UcPlatform as a null result.
			UcPlatform.getInstance().loginCallback(null);
		} // end onLoginFailed(String msg)

		@Subscribe(event = 23)// 切换账号，注销
		private void onAccountSwitchRequest(String msg) {
			Log.i(TAG, "onAccountSwitchRequest");
			UcPlatform.getInstance().toLogin("not_need_callback");
		} // end onAccountSwitchRequest(String msg)

		// 支付回调
		@Subscribe(event = 7)// 支付成功
		private void onPaySucc(Bundle msg) {
			Log.i(TAG, "onCreateOrderSucc");
			String _platformInfo = msg.getString("response");
			// The result starts as Fail with the current product and order ids, so every error
			// path below still reports a failure.
			PurchaseResult _purchaseResult = getPurchaseResult(PurchaseState.Fail,
					IAPUcWrapper.this._productId, IAPUcWrapper.this._orderId, _platformInfo);
			try {
				JSONObject j = new JSONObject(_platformInfo);
				String _orderId = j.getString("CP_ORDER_ID");
				String _orderStatus = j.getString("ORDER_STATUS");
				_purchaseResult.setOrderId(_orderId);

				// Only ORDER_STATUS "00" counts as success, and the outcome is also written back
				// into the bundle as "result". For example,
				// {"CP_ORDER_ID":"a1","ORDER_STATUS":"00"} gives Success with order id a1.
				if ("00".equals(_orderStatus)) {
					_purchaseResult.setState(PurchaseState.Success);
					msg.putString("result", "00");
				} else {
					msg.putString("result", "01");
				}
				_listener.payComplete(_purchaseResult);
			} catch (Exception ex) {
				// Unparsable text or a missing key reports Fail with a parse-error reason.
				msg.putString("result", "01");
				_purchaseResult.setReason("onCreateOrderSucc,解析出错");
				_listener.payComplete(_purchaseResult);
			}
		} // end onPaySucc(Bundle msg)

		@Subscribe(event = 8)// 点击返回，关闭充值页面
		private void onPayUserExit(String msg) {
			Log.i(TAG, "onPayUserExit:" + msg);
			// Closing the pay page reports Fail, using the SDK message as both the platform info
			// and the reason.
			PurchaseResult _purchaseResult = getPurchaseResult(PurchaseState.Fail,
					IAPUcWrapper.this._productId, IAPUcWrapper.this._orderId, msg);
			_purchaseResult.setReason(msg);
			_listener.payComplete(_purchaseResult);
		} // end onPayUserExit(String msg)

		@Subscribe(event = 15)
		private void onExit(String msg) {
			AndroidUtil.quit(_activity);
		} // end onExit(String msg)

		// 退出游戏,取消退出游戏
		@Subscribe(event = 16)
		private void onExitCanceled(String msg) {
		}

	}; // end _receiver

	public IAPUcWrapper(final Activity context, final PurchaseListener listener) {
		super(context, listener);
		_platform = PlatformEnum.UC;
		_instance = this;
	} // end IAPUcWrapper(final Activity context, final PurchaseListener
		// listener)

	public static IAPUcWrapper getInstance() {
		return _instance;
	}

	public String getApiKey() {
		return _apiKey;
	}

	public int getGameID() {
		return _gameId;
	}

	@Override
	protected void init(String ... extra) {
		// Returns early when isInited reports true, so a repeated call does not start the SDK
		// again.
		if (isInited()) {
			return;
		}
		String _id = null;
		String _key = null;
		
		// 获取初始信息
		if(extra.length >= 3){
			_id = extra[0];
			_key = extra[1];
			_apiKey = extra[2];
			if (extra.length >= 4 && !TextUtils.isEmpty(extra[3])) {
				if (extra[3].startsWith("http://") || extra[3].startsWith("https://")) {
					_notifyUrl = extra[3];
				}
			}
			if(extra.length == 5 && !TextUtils.isEmpty(extra[4])){
				_orientation = extra[4]; // 竖横屏幕控制参数
			}
		}
		if(TextUtils.isEmpty(_id)){ // 参数中没有时从 meta-data 读取
			_id = AndroidUtil.getMetaValue(_activity, "mm_game_id");
		}
		
		if (TextUtils.isEmpty(_key)) {
			_key = AndroidUtil.getMetaValue(_activity, "mm_app_key");
		} 

		if(TextUtils.isEmpty(_id) || TextUtils.isEmpty(_key)){
			_initState = PurchaseInitState.InitedFail;
		} else {
			// -1 marks a failed parse. For example, "abc" throws, realId stays -1, and init fails;
			// a literal "-1" fails the same way.
			int realId = -1;
			try {
				realId = Integer.parseInt(_id);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (realId == -1) {
				_initState = PurchaseInitState.InitedFail;
			} else {
				_gameId = realId;
				ParamInfo gameParamInfo = new ParamInfo();
				gameParamInfo.setGameId(realId);
				gameParamInfo.setOrientation("portrait".equals(_orientation) ? UCOrientation.PORTRAIT
						: UCOrientation.LANDSCAPE);

				SDKParams sdkParams = new SDKParams();
				sdkParams.put("gameParams", gameParamInfo);
				sdkParams.put("game_had_request_permission", false);
				
				// Launch data comes from the intent's data URI, or from its "data" extra when that
				// URI is empty.
				String _intent = _activity.getIntent().getDataString();
				if (TextUtils.isEmpty(_intent)) {
					_intent = _activity.getIntent().getStringExtra("data");
				}
				sdkParams.put("pullup_info", _intent); // 拉起信息
				try {
					UCGameSdk.defaultSdk().initSdk(_activity, sdkParams);
					// Initing is provisional; event 1 or 2 later sets the final state.
					_initState = PurchaseInitState.Initing;
				} catch (AliLackActivityException e) {
					e.printStackTrace();
					_initState = PurchaseInitState.InitedFail;
				}
			}
		}
		// The listener is told at once, with either InitedFail or Initing.
		_listener.initComplete(_platform, _initState);

		// getIdentifier returns 0 when no app_name resource exists, and the default name is then
		// kept for purchase.
		int id = _activity.getResources().getIdentifier("app_name", "string", _activity.getPackageName());
		if (id != 0) {
			_appName = _activity.getString(id);
		}
	} // end init(String ... extra)

	@Override
	protected void purchase(final String id, final String name, final String count, final String cpOrderId,
			final String pURI, final String eURI) {
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("app_name", _appName);
		sdkParams.put("product_name", name);
		// The count string is passed unchanged as the order amount.
		sdkParams.put("order_amount", count);
		if (!TextUtils.isEmpty(_notifyUrl)) {
			sdkParams.put("notify_url", _notifyUrl);
		}
		sdkParams.put("attach_info", _payload);
		sdkParams.put("cp_order_id", cpOrderId);
		try {
			Log.i(TAG, "purchase");
			UCGameSdk.defaultSdk().pay(_activity, sdkParams);
			isOnPause = false;
			// 要控制好支付的回调
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "run");
					if (_purchasing && !isOnPause) {
						Log.i(TAG, "点击过于频繁，支付窗口关闭到下次调用的支付的间隔");
						checkOrderAndReturnResult();
					}
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			// A pay exception reports Fail with the localized onesdk_error_pay_error text as the
			// reason.
			PurchaseResult _result = getPurchaseResult(PurchaseState.Fail, _productId, _orderId);
			_result.setReason(_activity.getString(_activity.getResources().getIdentifier("onesdk_error_pay_error",
					"string", _activity.getPackageName())));
			_listener.payComplete(_result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnPause = true;
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		UCGameSdk.defaultSdk().registerSDKEventReceiver(_receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(_receiver);
	}

	@Override
	protected boolean exitGame() {
		// The SDK exit call is posted to _handler and true is returned at once; the app actually
		// quits only when event 15 arrives.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSdk.defaultSdk().exit(_activity, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return true;
	}
} // end class
