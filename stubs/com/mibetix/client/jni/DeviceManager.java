// Stand-in for the game's native side (the C++ game behind JNI), which is not in this repository.
// Calls to the game are logged under the tag "DeviceManager"; the native getters answer from the
// values the game keeps in Cocos2dxHelper's preferences.
package com.mibetix.client.jni;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class DeviceManager {
    private static final String TAG = "DeviceManager";

    private static Activity _activity = null;

    public static void init(Activity activity) {
        _activity = activity;
        Log.d(TAG, "init " + activity.getClass().getName());
    }

    public static void nativeCall(String action, String json) {
        Log.d(TAG, action + " " + json);
    }

    public static int nativeGetUserID() {
        return Cocos2dxHelper.getIntegerForKey("JELLY_USER_ID", 0);
    }

    public static int nativeGetUserLevel() {
        return Cocos2dxHelper.getIntegerForKey("JELLY_USER_LEVEL", 0);
    }

    public static int nativeGetCurrentPlatform() {
        return Cocos2dxHelper.getIntegerForKey("JELLY_PLATFORM", 0);
    }

    public static String nativeClientVersion() {
        try {
            return _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOpenUDID() {
        return Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVendorID() {
        return _activity.getPackageName();
    }

    public static String getProxy() {
        String host = System.getProperty("http.proxyHost");
        return host == null ? "" : host + ":" + System.getProperty("http.proxyPort", "80");
    }

    // the game reads what the user copied while away
    public static void setClipboardValueOnResume(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            Cocos2dxHelper.setStringForKey("JELLY_CLIPBOARD", clip.getItemAt(0).getText().toString());
        }
    }

    public static void exit() {
        Log.d(TAG, "exit");
        if (_activity != null) {
            _activity.finish();
        }
    }
}
