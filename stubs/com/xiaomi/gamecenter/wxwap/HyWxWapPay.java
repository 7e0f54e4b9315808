// Stand-in for Xiaomi's Weixin wap payment: a payment stays unpaid unless a test or run's own call
// says the user pays (answer 0); any other answer is the error code the payment ends with.
package com.xiaomi.gamecenter.wxwap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.wxwap.model.WxFeePurchase;

public class HyWxWapPay {
    private static final String TAG = "HyWxWapPay";
    private static HyWxWapPay sInstance = null;
    private static int sAnswer = 704;

    private String appId = null;

    public static void setAnswer(int answer) {
        sAnswer = answer;
    }

    public static void init(Context context, String appId, String appKey) {
        getInstance().appId = appId;
    }

    public static HyWxWapPay getInstance() {
        if (sInstance == null) {
            sInstance = new HyWxWapPay();
        }
        return sInstance;
    }

    public void pay(Activity activity, final WxFeePurchase purchase, final PayResultCallback callback) {
        Log.d(TAG, "pay " + purchase.getCpOrderId() + " fee=" + purchase.getFeeValue() + " " + purchase.getCpUserInfo());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (appId == null) {
                    callback.onError(-1, "not initialized");
                } else if (sAnswer == 0) {
                    callback.onSuccess(purchase.getCpOrderId());
                } else {
                    callback.onError(sAnswer, sAnswer == 703 ? "cancelled" : "unpaid");
                }
            }
        });
    }
}
