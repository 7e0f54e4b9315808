// Stand-in for GDT's InterstitialAD: serves the first ad handed to NativeADDataRef.setAds, else onNoAD,
// and shows it as a plain dialog.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class InterstitialAD {
    private final Activity activity;
    private AbstractInterstitialADListener listener;
    private NativeADDataRef ad = null;

    /**
     * The app and position ids are ignored here, while GDT's class uses them to ask its server for
     * an ad for that placement.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        List<NativeADDataRef> ads = NativeADDataRef.handedAds();
        ad = ads.isEmpty() ? null : ads.get(0);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null)
                    listener.onADReceive();
                else
                    listener.onNoAD(NativeAD.NO_AD);
            }
        });
    }

    // Shows the loaded ad once; nothing without one.
    public void show() {
        final NativeADDataRef shown = ad;
        if (shown == null)
            return;
        ad = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(shown.getTitle()).setMessage(shown.getDesc())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shown.onClicked(null);
                                listener.onADClicked();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                listener.onADClosed();
                            }
                        }).show();
                listener.onADOpened();
                shown.onExposured(null);
                listener.onADExposure();
            }
        });
    }
}
