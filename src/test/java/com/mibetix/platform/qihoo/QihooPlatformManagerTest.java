/*
 * Tests QihooPlatformManager, IAPQHWrapper and QihooUserInfo against a stubbed Matrix and a local
 * HTTP server that serves user info. Before each test a new server is started and
 * QihooUserInfoTask is pointed at it, no account is set, AppActivity is built and the manager
 * singleton is cleared; Matrix.setUp then gives the account JSON and whether a payment succeeds.
 * User info is fetched off the main thread, so results are read with calls(), which polls the
 * DeviceManager log lines while idling the main looper.
 */
package com.mibetix.platform.qihoo;

import static com.mibetix.jellyblast.AppActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mibetix.jellyblast.AppActivity;
import com.mibetix.jellyblast.FlavorTestRunner;
import com.mibetix.purchase.IAPQHWrapper;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(FlavorTestRunner.class)
public class QihooPlatformManagerTest {
    /**
     * The server's body; the game's user report lists these fields in its own order and adds icon
     * as a copy of avatar.
     */
    static final String USER = "{\"id\":\"1001\",\"name\":\"ann\",\"avatar\":\"ann.png\",\"sex\":\"f\",\"area\":\"Beijing\",\"nick\":\"Ann\"}";
    /**
     * tok-1 is the only token the server knows; the friend's qid, username and avatar become id,
     * name and icon.
     */
    static final String ACCOUNT = "{\"access_token\":\"tok-1\",\"friends\":[{\"qid\":\"77\",\"username\":\"bo\",\"avatar\":\"bo.png\"}]}";
    /**
     * Price 6 goes to the pay screen as amount 600, that is 6 × 100.
     */
    static final String ITEM = "{\"productID\":\"FewGoldGem\",\"productName\":\"Gems\",\"price\":6}";

    private HttpServer server;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // the game's user-info server on this machine: it knows the user of token tok-1 only
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 200 with USER only when the query begins with access_token=tok-1&app_key=,
        // otherwise 404 with no body.
        server.createContext("/user_info", exchange -> {
            byte[] body = USER.getBytes("UTF-8");
            boolean known = exchange.getRequestURI().getQuery().startsWith("access_token=tok-1&app_key=");
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            if (known) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // QihooUserInfoTask reads this static URL, aimed at the port the system chose.
        QihooUserInfoTask.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/user_info";
        // No account, and false for the pay answer, which makes a payment end in cancel.
        Matrix.setUp(null, false);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // a static singleton that takes the running AppActivity when first used
        Field instance = QihooPlatformManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    // the game's calls of an action, waiting up to 10 s for the n-th (user info comes off the main thread)
    static List<String> calls(String action, int n) throws InterruptedException {
        // Polls every 10 ms for up to 10 s; on timeout it returns what it has, possibly fewer than
        // n, so the caller's asserts fail.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            List<String> found = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceManager")) {
                if (item.msg.startsWith(action + " ")) {
                    found.add(item.msg.substring(action.length() + 1));
                }
            }
            // n is a minimum: every call found so far is returned.
            if (found.size() >= n || System.currentTimeMillis() > end) {
                return found;
            }
            Thread.sleep(10);
        }
    }

    static String field(String json, String name) throws Exception {
        return new JSONObject(json).getString(name);
    }

    @Test
    public void loginSendsTheUserOfTheTokenElseResultZero() throws Exception {
        QihooPlatformManager qihoo = QihooPlatformManager.getInstance();
        qihoo.login();  // no account on the device: an errno
        Matrix.setUp(new JSONObject("{\"access_token\":\"tok-2\"}"), false);
        qihoo.login();  // a token the user-info server doesn't know
        // Waits for both failed logins to be told before the next account is set.
        calls("getUserAction", 2);
        Matrix.setUp(new JSONObject(ACCOUNT), false);
        qihoo.login();

        List<String> users = calls("getUserAction", 3);
        // Both the missing account and the unknown token end as result 0 with no data.
        assertEquals("{\"platformName\":\"qihoo\",\"result\":\"0\"}", users.get(0));
        assertEquals(users.get(0), users.get(1));
        // tok-1's user, with avatar repeated as icon.
        assertEquals("{\"platformName\":\"qihoo\",\"result\":\"1\",\"data\":{\"id\":\"1001\",\"name\":\"ann\","
                + "\"nick\":\"Ann\",\"sex\":\"f\",\"area\":\"Beijing\",\"avatar\":\"ann.png\",\"icon\":\"ann.png\"}}",
                users.get(2));
    }

    @Test
    public void purchaseLogsInPaysAndReportsTheAnswer() throws Exception {
        Matrix.setUp(new JSONObject(ACCOUNT), true);
        IAPQHWrapper.newInstance().startPayment(ITEM);
        List<String> pays = calls("payCallback", 1);
        // The pay screen that startPayment opened after logging in with tok-1.
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(1025, pay.getIntExtra("function_code", 0));
        assertEquals("600", pay.getStringExtra("amount"));
        // The user id comes from the user-info server, so the payment fetches the user first.
        assertEquals("1001", pay.getStringExtra("qihoo_user_id"));
        // The app order id has 32 characters; the wrapper's own order id travels separately in
        // app_ext_1.
        assertEquals(32, pay.getStringExtra("app_order_id").length());
        assertEquals("success", field(pays.get(0), "result"));
        // the wrapper's order id goes out as app_ext_1 and comes back in the pay callback
        assertEquals(pay.getStringExtra("app_ext_1"), field(pays.get(0), "orderID"));

        Matrix.setUp(new JSONObject(ACCOUNT), false);
        IAPQHWrapper.newInstance().startPayment(ITEM);
        // false in setUp turns the same purchase into a cancel.
        assertEquals("cancel", field(calls("payCallback", 2).get(1), "result"));
        List<String> actions = new ArrayList<>();
        for (String bi : calls("IAPBiData", 4)) {
            actions.add(field(bi, "action"));
        }
        // Each purchase leaves a start step and then its outcome in the BI data.
        assertEquals(List.of("start", "success", "start", "cancel"), actions);
    }

    @Test
    public void purchaseEndsInErrorOnALoginErrnoOrAnEmptyToken() throws Exception {
        IAPQHWrapper.newInstance().startPayment(ITEM);  // no account: the login's errno
        Matrix.setUp(new JSONObject("{\"access_token\":\"\"}"), true);
        IAPQHWrapper.newInstance().startPayment(ITEM);

        List<String> pays = calls("payCallback", 2);
        assertEquals("error", field(pays.get(0), "result"));
        assertEquals("not signed in", field(pays.get(0), "reason"));
        assertEquals("error", field(pays.get(1), "result"));
        // An empty token is refused before any pay screen opens, with its own reason.
        assertEquals("access_token 为空", field(pays.get(1), "reason"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a plain login without a token is reported as a login of its own
        QihooPlatformManager.getInstance().login();
        assertEquals(List.of("{\"platform\":\"qihoo\",\"result\":\"1\"}"), calls("loginAction", 1));
    }

    @Test
    public void shareInviteAndFriendsGoThroughTheAccount() throws Exception {
        QihooPlatformManager qihoo = QihooPlatformManager.getInstance();
        qihoo.getFriends();  // not logged in: an empty list
        Matrix.setUp(new JSONObject(ACCOUNT), false);
        // With the ###enable_callback ending the share's errno reaches the game; title and desc
        // come from the parts before it.
        qihoo.share("Jelly##Come play###enable_callback");  // logs in first
        List<String> shared = calls("on360SDKShareResult", 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("Jelly", share.getStringExtra("share_title"));
        assertEquals("Come play", share.getStringExtra("share_desc"));
        assertEquals(0, new JSONObject(shared.get(0)).getInt("errno"));

        qihoo.share("Jelly##Come play");  // nothing comes back
        // Without that ending the share screen still opens, but no second on360SDKShareResult call
        // arrives.
        assertEquals(2069, shadowOf(activity).getNextStartedActivity().getIntExtra("function_code", 0));
        assertEquals(shared, calls("on360SDKShareResult", 1));
        qihoo.inivite("join me");
        // inivite opens a screen that carries its text as the sms extra.
        assertEquals("join me", shadowOf(activity).getNextStartedActivity().getStringExtra("sms"));
        qihoo.getFriends();
        // Friends asked for before login come back empty; after login, the account's friend list
        // is mapped to id, name and icon.
        assertEquals(List.of("{\"platformName\":\"qihoo\",\"friendIds\":[]}",
                "{\"platformName\":\"qihoo\",\"friendIds\":[{\"id\":\"77\",\"name\":\"bo\",\"icon\":\"bo.png\"}]}"),
                calls("getFriendsAction", 2));
    }

    @Test
    public void exitTellsTheStatisticsAndEndsTheGame() {
        QihooPlatformManager qihoo = QihooPlatformManager.getInstance();
        qihoo.initPush(activity);
        qihoo.initStatistic(activity);
        qihoo.exitGame();
        String init = "init " + activity.getPackageName();
        // initPush and initStatistic each log init with the package name under their own tag.
        assertEquals(List.of(init), logs("QPushAgent"));
        // exitGame adds OnExit to the statistics log and finishes the activity.
        assertEquals(List.of(init, "OnExit"), logs("QHStatDo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userInfoNeedsIdNameAndAvatar() {
        QihooUserInfo bare = QihooUserInfo.parseJson("{\"id\":\"1\",\"name\":\"ann\",\"avatar\":\"ann.png\"}");
        // id, name and avatar are enough; icon is added from avatar.
        assertEquals("{\"id\":\"1\",\"name\":\"ann\",\"avatar\":\"ann.png\",\"icon\":\"ann.png\"}",
                bare.getUserJsonObj().toString());
        // Empty id and avatar still parse but give an invalid user; a missing avatar, or text that
        // isn't a JSON object, gives null.
        assertFalse(QihooUserInfo.parseJson("{\"id\":\"\",\"name\":\"ann\",\"avatar\":\"\"}").isValid());
        assertNull(QihooUserInfo.parseJson("{\"id\":\"1\",\"name\":\"ann\"}"));
        assertNull(QihooUserInfo.parseJson("<html>"));
        assertNull(QihooUserInfo.parseJson(""));
    }
}
