// Stand-in for the Facebook SDK's WebDialog: a plain dialog in place of Facebook's web page. Its
// Send button (android.R.id.button1) sends the app request or the feed story for the open session;
// Cancel (android.R.id.button2), back, or no open session completes with a cancel.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog extends Dialog {
    private static long sLastPostId = 1000;

    private final Session session;
    private final String action;
    private final Bundle params;
    private OnCompleteListener listener;
    private boolean answered = false;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final WebDialog dialog;

        public Builder(Context context, Session session, String action, Bundle params) {
            dialog = new WebDialog(context, session, action, params == null ? new Bundle() : params);
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            dialog.listener = listener;
            return this;
        }

        public WebDialog build() { return dialog; }
    }

    private WebDialog(Context context, Session session, String action, Bundle params) {
        super(context);
        this.session = session;
        this.action = action;
        this.params = params;

        TextView textView = new TextView(context);
        textView.setText(action + "\n" + params);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textView);
        layout.addView(button(context, android.R.id.button1, "Send", new View.OnClickListener() {
            public void onClick(View v) { send(); }
        }));
        layout.addView(button(context, android.R.id.button2, "Cancel", new View.OnClickListener() {
            public void onClick(View v) { cancel(); }
        }));
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) { canceled("User canceled the dialog"); }
        });
    }

    private static Button button(Context context, int id, String label, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(onClick);
        return button;
    }

    @Override
    public void show() {
        if (session == null || !session.isOpened()) {
            canceled("No open session");
            return;
        }
        super.show();
    }

    private void send() {
        if (answered) {
            return;
        }
        answered = true;
        dismiss();
        if ("apprequests".equals(action)) {
            new Request(session, "me/apprequests", params, HttpMethod.POST, new Request.Callback() {
                public void onCompleted(Response response) {
                    if (response.getError() != null) {
                        deliver(null, new FacebookException(response.getError().getErrorMessage()));
                        return;
                    }
                    Bundle values = new Bundle();
                    values.putString("request", (String) response.getGraphObject().getProperty("request"));
                    deliver(values, null);
                }
            }).executeAsync();
        } else {
            // The feed branch posts nothing to the Graph and just makes up a rising post id,
            // whereas the SDK's feed dialog publishes the story and returns the id the Graph gives
            // it.
            Bundle values = new Bundle();
            values.putString("post_id", String.valueOf(++sLastPostId));
            deliver(values, null);
        }
    }

    private void canceled(String message) {
        if (!answered) {
            answered = true;
            deliver(null, new FacebookOperationCanceledException(message));
        }
    }

    private void deliver(final Bundle values, final FacebookException error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { listener.onComplete(values, error); }
        });
    }
}
