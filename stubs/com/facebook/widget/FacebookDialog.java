// Stand-in for the Facebook SDK's FacebookDialog: the Facebook app's share dialog. It can be
// presented only when com.facebook.katana is installed; present() starts that app with the share.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
    private static final String KATANA = "com.facebook.katana";
    private static final int REQUEST_CODE = 0xface;
    private static final String POST_ID = "com.facebook.platform.extra.POST_ID";
    private static final String COMPLETION_GESTURE = "com.facebook.platform.extra.COMPLETION_GESTURE";
    private static final String DID_COMPLETE = "com.facebook.platform.extra.DID_COMPLETE";

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    // a dialog started for its result under this request code
    public static class PendingCall {
        private final int requestCode;

        PendingCall(int requestCode) { this.requestCode = requestCode; }

        public int getRequestCode() { return requestCode; }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(KATANA).setType("text/plain");

        public ShareDialogBuilder(Activity activity) { this.activity = activity; }

        public ShareDialogBuilder setName(String name) { return put("name", name); }

        public ShareDialogBuilder setDescription(String description) { return put("description", description); }

        public ShareDialogBuilder setLink(String link) { return put("link", link); }

        public ShareDialogBuilder setCaption(String caption) { return put("caption", caption); }

        public ShareDialogBuilder setPicture(String picture) { return put("picture", picture); }

        private ShareDialogBuilder put(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public FacebookDialog build() { return new FacebookDialog(activity, intent); }
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * The features passed in are ignored and only the package's presence is checked, while the SDK
     * also checks that the installed Facebook app supports each feature asked for.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(KATANA, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PendingCall present() {
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }

    public static String getNativeDialogPostId(Bundle result) { return result.getString(POST_ID); }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(COMPLETION_GESTURE);
    }

    public static boolean getNativeDialogDidComplete(Bundle result) {
        return result.getBoolean(DID_COMPLETE);
    }
}
