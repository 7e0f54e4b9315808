// Stand-in for the Facebook SDK's Request: Graph requests answered from the account the Session
// stand-in signed in (/me, /me/friends, /me/invitable_friends, posts to /me/feed and
// /me/apprequests, DELETE of an app request id), delivered on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Graph requests are answered from the Session's stored account and its shared list of app
 * requests, not sent over the network to Facebook's Graph API as in the Facebook SDK; the
 * parameters and the posted graph object are never used.
 */
public class Request {
    private static long sLastId = 1000;

    private final Session session;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.method = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public static Request newPostRequest(Session session, String graphPath, GraphObject graphObject, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.POST, callback);
    }

    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public void executeAsync() {
        // The Facebook SDK runs the request on a background thread; this stub builds the answer on
        // the main looper itself, then calls back there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Response response;
                try {
                    response = answer();
                } catch (JSONException e) {
                    response = new Response(Request.this, null, new FacebookRequestError(e.getMessage()));
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    public Session getSession() { return session; }

    private Response answer() throws JSONException {
        JSONObject account = session == null ? null : session.account;
        if (account == null || !session.isOpened()) {
            return error("An open session is required");
        }
        JSONObject result = new JSONObject();
        if (method == HttpMethod.GET && graphPath.equals("me")) {
            result.put("id", account.getString("id"));
            result.put("name", account.optString("name"));
            if (session.getPermissions().contains("email") && account.has("email")) {
                result.put("email", account.getString("email"));
            }
        } else if (method == HttpMethod.GET && (graphPath.equals("me/friends") || graphPath.equals("me/invitable_friends"))) {
            if (!session.getPermissions().contains("user_friends")) {
                return error("(#200) Requires the user_friends permission");
            }
            JSONArray list = account.optJSONArray(graphPath.substring(3));
            result.put("data", list == null ? new JSONArray() : list);
        } else if (method == HttpMethod.POST && graphPath.equals("me/feed")) {
            if (!session.getPermissions().contains("publish_actions")) {
                return error("(#200) Requires the publish_actions permission");
            }
            result.put("id", account.getString("id") + "_" + (++sLastId));
        } else if (method == HttpMethod.POST && graphPath.equals("me/apprequests")) {
            String id = String.valueOf(++sLastId);
            Session.sRequests.add(id);
            result.put("request", id);
        } else if (method == HttpMethod.DELETE && Session.sRequests.remove(graphPath)) {
            result.put("success", true);
        } else {
            return error("Unknown object or path: " + method + " " + graphPath);
        }
        return new Response(this, GraphObject.Factory.create(result), null);
    }

    private Response error(String message) {
        return new Response(this, null, new FacebookRequestError(message));
    }
}
