// Stand-in for GDT's NativeADDataRef: an ad handed to setAds; exposures and clicks are logged (tag "GDT").
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeADDataRef {
    private static List<NativeADDataRef> sAds = new ArrayList<NativeADDataRef>();

    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;

    public NativeADDataRef(String title, String desc, String iconUrl, String imgUrl) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
    }

    // Set-up for tests and runs only: the ads served, in order (none: every load answers onNoAD).
    public static void setAds(NativeADDataRef... ads) {
        sAds = new ArrayList<NativeADDataRef>(Arrays.asList(ads));
    }

    public static List<NativeADDataRef> handedAds() {
        return sAds;
    }

    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getIconUrl() { return iconUrl; }
    public String getImgUrl() { return imgUrl; }

    // The handed ads are no apps: no score, downloads, status or download progress.
    public int getAPPScore() { return 0; }
    public long getDownloadCount() { return 0; }
    public int getAPPStatus() { return 0; }
    public boolean isAPP() { return false; }
    public int getProgress() { return 0; }
    public void onExposured(View view) {
        Log.i("GDT", "exposure: " + title);
    }

    public void onClicked(View view) {
        Log.i("GDT", "click: " + title);
    }
}
