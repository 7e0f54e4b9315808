// Stand-in for the Facebook SDK's UiLifecycleHelper: the stand-in's session and dialogs need no
// lifecycle calls, so each one here is plain. It keeps the Facebook app's pending dialog call and
// hands that call's result to the dialog callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private FacebookDialog.PendingCall pendingCall = null;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {}

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    // the pending call's own result: its extras on completion (RESULT_OK), else an error
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || requestCode != call.getRequestCode()) {
            return;
        }
        pendingCall = null;
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            callback.onComplete(call, extras);
        } else {
            callback.onError(call, new FacebookException("share dialog ended with result " + resultCode), extras);
        }
    }
}
