// Stand-in for the Facebook SDK's Session: it signs in only the account a test or run hands to
// setAccount, and grants each permission asked for unless that account declines it. A request's
// callback stays on the session, as with the SDK, until removeCallback takes it off.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Session {
    private static JSONObject sAccount = null;
    private static Session sActive = null;
    // ids of the app requests waiting on the Graph side (handed in, or sent through the dialog)
    static final Set<String> sRequests = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private final List<String> declined = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    JSONObject account = null;

    // Set-up for tests and runs: the account on the device, or null for none. Its JSON holds "id",
    // "name", "email", "friends" and "invitable_friends" (arrays as the Graph answers them),
    // "declined" (permissions the user turns down) and "requests" (app request ids sent to the user).
    public static void setAccount(JSONObject account) {
        sAccount = account;
        sRequests.clear();
        JSONArray ids = account == null ? null : account.optJSONArray("requests");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            sRequests.add(ids.optString(i));
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private String applicationId;

        public Builder(Context context) {}

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() { return new Session(applicationId); }
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {}

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) { return this; }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions = new ArrayList<String>();
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            for (String p : permissions) {
                this.permissions.add(p);
            }
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private Session(String applicationId) { this.applicationId = applicationId; }

    public static Session getActiveSession() { return sActive; }

    public static void setActiveSession(Session session) { sActive = session; }

    public String getApplicationId() { return applicationId; }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public List<String> getPermissions() { return new ArrayList<String>(permissions); }

    public List<String> getDeclinedPermissions() { return new ArrayList<String>(declined); }

    public void openForRead(final OpenRequest request) {
        if (request.callback != null) {
            callbacks.add(request.callback);
        }
        change(SessionState.OPENING, null);
        handler.post(new Runnable() {
            public void run() {
                if (sAccount == null) {
                    change(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account on this device"));
                    return;
                }
                account = sAccount;
                decide(request.permissions);
                change(SessionState.OPENED, null);
            }
        });
    }

    public void requestNewPublishPermissions(final NewPermissionsRequest request) {
        if (!isOpened()) {
            return;
        }
        if (request.callback != null) {
            callbacks.add(request.callback);
        }
        handler.post(new Runnable() {
            public void run() {
                decide(request.permissions);
                change(SessionState.OPENED_TOKEN_UPDATED, null);
            }
        });
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void closeAndClearTokenInformation() {
        account = null;
        permissions.clear();
        declined.clear();
        change(SessionState.CLOSED, null);
    }

    // The stand-in's login shows no activity, so no result is its own.
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void decide(List<String> asked) {
        JSONArray no = account.optJSONArray("declined");
        for (String p : asked) {
            boolean declines = false;
            for (int i = 0; no != null && i < no.length(); i++) {
                declines |= p.equals(no.optString(i));
            }
            permissions.remove(p);
            declined.remove(p);
            (declines ? declined : permissions).add(p);
        }
    }

    private void change(final SessionState newState, final Exception exception) {
        state = newState;
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        handler.post(new Runnable() {
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
