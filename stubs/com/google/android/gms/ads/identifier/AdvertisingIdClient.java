// Stand-in for Google Play services' AdvertisingIdClient: it answers the advertising id the device
// keeps in Settings.Secure "advertising_id", and finds no Play services when none is kept there.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

public class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    public static final class Info {
        private final String id;

        private Info(String id) { this.id = id; }

        public String getId() { return id; }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        if (TextUtils.isEmpty(id)) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return new Info(id);
    }
}
