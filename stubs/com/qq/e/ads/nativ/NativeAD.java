// Stand-in for GDT's NativeAD: loads the ads handed to NativeADDataRef.setAds, else onNoAD.
package com.qq.e.ads.nativ;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    public static final int NO_AD = 501;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef adDataRef);
    }

    private final Activity activity;
    private final NativeAdListener listener;

    /**
     * The appId and posId arguments are ignored, while GDT's NativeAD requests ads for them from
     * its servers.
     */
    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD(int count) {
        List<NativeADDataRef> ads = NativeADDataRef.handedAds();
        final List<NativeADDataRef> list = new ArrayList<NativeADDataRef>(ads.subList(0, Math.max(0, Math.min(count, ads.size()))));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list.isEmpty())
                    listener.onNoAD(NO_AD);
                else
                    listener.onADLoaded(list);
            }
        });
    }
}
