// Stand-in for the Facebook SDK's UiLifecycleHelper: the stand-in's session and dialogs need no
// lifecycle calls, so each one here is plain.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {}

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {}
}
