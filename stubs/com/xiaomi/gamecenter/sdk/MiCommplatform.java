// Stand-in for Xiaomi's game-center SDK (account login, payment, exit dialog). It signs in only the
// account a test or run hands it, and a payment stays unpaid unless that call says the user pays.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform sInstance = null;
    private static MiAccountInfo sAccount = null;
    private static int sPayAnswer = -18003;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MiAppInfo appInfo = null;
    private MiAccountInfo loggedIn = null;

    // set-up for tests and runs: the device's account (or null) and the answer to a payment
    public static void setUp(MiAccountInfo account, int payAnswer) {
        sAccount = account;
        sPayAnswer = payAnswer;
        sInstance = null;
    }

    public static void Init(Context context, MiAppInfo info) {
        getInstance().appInfo = info;
    }

    public static MiCommplatform getInstance() {
        if (sInstance == null) {
            sInstance = new MiCommplatform();
        }
        return sInstance;
    }

    public boolean isMiAccountLogin() {
        return sAccount != null;
    }

    // with no account on the device the login fails at once; else the user signs in
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        if (appInfo == null || sAccount == null) {
            listener.finishLoginProcess(-102, null);
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                loggedIn = sAccount;
                listener.finishLoginProcess(0, loggedIn);
            }
        });
    }

    public void miUniPay(Activity activity, final MiBuyInfo info, final OnPayProcessListener listener) {
        Log.d(TAG, "miUniPay " + info.getCpOrderId() + " amount=" + info.getAmount() + " " + info.getCpUserInfo());
        handler.post(new Runnable() {
            public void run() {
                listener.finishPayProcess(loggedIn == null ? -102 : sPayAnswer);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onExit(10001);
            }
        });
    }
}
