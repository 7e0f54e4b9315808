/*
 * Drives FacebookPlatformManager through the game's calls and checks what reaches the game by
 * reading the DeviceManager log. Before each test, start clears the manager's singleton field by
 * reflection and the active session, then builds AppActivity from a VIEW intent that may carry a
 * deep link, so every test gets a fresh manager. login feeds a fake account built from ALICE into
 * Session and idles the main looper so the state callbacks run. sent and last read back the calls,
 * while dialogs and started activities are checked through Robolectric's shadows.
 */
package com.mibetix.jellyblast;

import static com.mibetix.jellyblast.AppActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.mibetix.platform.facebook.FacebookPlatformManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// each job as the game calls it, once the com.jellyblast.cmcm start has joined FacebookPlatformManager
@RunWith(FlavorTestRunner.class)
@FlavorTestRunner.Flavor("com.jellyblast.cmcm")
public class FacebookJobsTest {
    /**
     * A fake account in single-quoted JSON, left open after the declined key so that login can
     * append the declined permissions and the closing brace. Its friends carry only ids and names,
     * while its invitable friends also carry a picture URL.
     */
    private static final String ALICE = "{'id':'11','name':'Alice','email':'a@x.org','requests':['c'],"
            + "'friends':[{'id':'21','name':'Bo'},{'id':'22','name':'Cy'}],'invitable_friends':["
            + "{'id':'t1','name':'Di','picture':{'data':{'url':'http://p/1'}}},"
            + "{'id':'t2','name':'Ed','picture':{'data':{'url':'http://p/2'}}}],'declined':";

    /**
     * Reassigned by start to whatever getInstance returns after the new activity's setup.
     */
    private FacebookPlatformManager fb;
    private ActivityController<AppActivity> controller;

    @Before
    public void startCmcm() throws Exception {
        start(null);
    }

    // a new process: a new manager, no session
    private void start(String uri) throws Exception {
        // Setting the static _instance to null makes the next getInstance build a new manager, as
        // a new process would.
        Field instance = FacebookPlatformManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Session.setActiveSession(null);
        // A null uri gives a VIEW intent with no data; this is the plain start that @Before uses.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        fb = FacebookPlatformManager.getInstance();
    }

    private void login(String id, String declined) throws Exception {
        // A null id sets no account, and the tests expect such a login to fail. Otherwise every 11
        // in ALICE becomes the id and the declined list closes the JSON, so ("12", "['email']")
        // gives user 12 with email declined.
        Session.setAccount(id == null ? null : new JSONObject(ALICE.replace("11", id) + declined + "}"));
        fb.login();
        // Idling runs the queued session callbacks, so the login result is sent before the caller
        // checks it.
        ShadowLooper.idleMainLooper();
    }

    // the calls to the game after DeviceManager.init, slashes unescaped and quotes made single
    private static List<String> sent() {
        List<String> sent = new ArrayList<String>();
        for (String call : logs("DeviceManager")) {
            // The init line comes from the start itself, not from a call to the game; dropping it
            // makes index 0 the first real call.
            if (!call.startsWith("init ")) {
                // Unescaping slashes and swapping double quotes for single ones lets the
                // expectations be written in the same style as ALICE.
                sent.add(call.replace("\\/", "/").replace('"', '\''));
            }
        }
        return sent;
    }

    private static String last() {
        // Throws IndexOutOfBoundsException if nothing has been sent yet.
        return sent().get(sent().size() - 1);
    }

    private static void click(int button) {
        // Clicks a button on the newest dialog, then idles so the click's result reaches the game.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginSendsTheUserAndSwitchAcountLetsTheNextOneIn() throws Exception {
        login("11", "[]");
        assertEquals("getUserAction {'platformName':'fb','result':'1','data':{'id':'11','icon':"
                + "'https://graph.facebook.com/11/picture?type=large','name':'Alice','email':'a@x.org'}}", last());

        // After switchAcount the session is no longer open and a second account can log in. With
        // email declined, that account's email is sent as an empty string.
        fb.switchAcount();
        assertFalse(Session.getActiveSession().isOpened());
        login("12", "['email']");
        assertEquals("getUserAction {'platformName':'fb','result':'1','data':{'id':'12','icon':"
                + "'https://graph.facebook.com/12/picture?type=large','name':'Alice','email':''}}", last());
    }

    @Test
    public void failedLoginIsSentOnItsSecondStateChangeOncePerLogin() throws Exception {
        Session.setAccount(null);
        fb.login();
        // Running a single task shows that the first state change sends nothing; idling the rest
        // of the queue then sends exactly one failure.
        shadowOf(Looper.getMainLooper()).runOneTask(); // OPENING: counted, nothing sent
        assertTrue(sent().isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("loginAction {'platform':'fb','result':'0'}"), sent());
        // A second failed login adds one more line, making two, so the limit applies to each login
        // call and not to each state change.
        login(null, null);
        assertEquals(2, sent().size());
    }

    @Test
    public void friendsAndInvitableFriends() throws Exception {
        // Called before login, these send only the bare platform replies, which become the first
        // two calls.
        fb.getFriends();
        fb.getInvitableFriends();
        login("11", "[]");
        fb.getFriends();
        fb.getInvitableFriends();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("getFriendsAction {'platformName':'fb'}", "getInvitableFriendsAction {'platformName':'fb'}"),
                sent().subList(0, 2));
        // After the user line at index 2, friends come fourth and invitable friends fifth and
        // last. Friends' icons are built from their ids, while invitable friends keep the picture
        // URL from the account.
        assertEquals("getInvitableFriendsAction {'platformName':'fb','friendIds':[{'id':'t1','name':'Di','icon':"
                + "'http://p/1'},{'id':'t2','name':'Ed','icon':'http://p/2'}]}", last());
        assertEquals("getFriendsAction {'platformName':'fb','friendIds':[{'id':'21','name':'Bo','icon':"
                + "'https://graph.facebook.com/21/picture?'},{'id':'22','name':'Cy','icon':"
                + "'https://graph.facebook.com/22/picture?'}]}", sent().get(3));
    }

    @Test
    public void shareWithPublishActionsIsPostedToTheFeed() throws Exception {
        login("11", "[]");
        fb.shareContent("http://j", "Jelly", "cap", "desc", "http://j/p.png");
        ShadowLooper.idleMainLooper();
        // With publish_actions granted, the share goes straight to the feed. No dialog opens, and
        // the manager logs a post id made of the user id and an underscore.
        assertEquals("shareState TRUE", last());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(logs("FacebookPlatformManager").stream().anyMatch(m -> m.startsWith("FacebookPlatformManagershareState post id:11_")));
    }

    @Test
    public void declinedShareGoesToTheDialogAndAfterThreeRejectionsStraightThere() throws Exception {
        login("11", "['publish_actions']");
        // Each round shares once; odd rounds press the positive button and even rounds the
        // negative one. The stored rejection count goes 1, 2, 3 and stays at 3 in round four.
        for (int i = 1; i <= 4; i++) {
            fb.shareContent("http://j", "Jelly", "cap", "desc", "http://j/p.png");
            Dialog shown = ShadowDialog.getLatestDialog();
            // A dialog is already showing before idling only in round four, because after three
            // rejections the share opens it without asking for the permission.
            assertEquals(i == 4, shown != null && shown.isShowing()); // no permission asked the fourth time
            ShadowLooper.idleMainLooper();
            // The count is stored as a string in a preference file named after the package;
            // Math.min caps the expected value at 3.
            assertEquals(String.valueOf(Math.min(i, 3)), controller.get().getSharedPreferences(
                    "com.jellyblast.cmcm.facebook.premission.PREFS", 0).getString("permission.publish_actions", null));
            click(i % 2 == 1 ? android.R.id.button1 : android.R.id.button2);
            assertEquals(i % 2 == 1 ? "shareState TRUE" : "shareState FALSE", last());
        }
        // a later change of the session asks nothing and counts no rejection
        Dialog last = ShadowDialog.getLatestDialog();
        // Changing the session after this must open no new dialog and must leave the count at 3.
        fb.switchAcount();
        ShadowLooper.idleMainLooper();
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals("3", controller.get().getSharedPreferences(
                "com.jellyblast.cmcm.facebook.premission.PREFS", 0).getString("permission.publish_actions", null));
    }

    // the Facebook app's share dialog: posted, cancelled in the app, and left without an answer
    @Test
    public void shareThroughTheFacebookAppPostedThenCancelled() throws Exception {
        // Once a package with this name is installed, the manager shares by starting an activity
        // for result, which the loop below answers.
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(controller.get().getPackageManager()).installPackage(katana);
        login("11", "['publish_actions']");
        String gesture = "com.facebook.platform.extra.COMPLETION_GESTURE";
        // Three answers follow: a post with its id, an in-app cancel, and a null intent returned
        // as RESULT_CANCELED. They are expected to send TRUE, FALSE and FALSE.
        Intent[] answers = {new Intent().putExtra(gesture, "post").putExtra("com.facebook.platform.extra.POST_ID", "11_5"),
                new Intent().putExtra(gesture, "cancel"), null};
        for (Intent answer : answers) {
            fb.shareContent("http://j", "Jelly", "cap", "desc", "http://j/p.png");
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult share = shadowOf(controller.get()).getNextStartedActivityForResult();
            assertEquals(64206, share.requestCode);
            assertEquals("Jelly", share.intent.getStringExtra("name"));
            // receiveResult hands the answer back to the activity as onActivityResult would, and
            // that is the path by which the share state reaches the game.
            shadowOf(controller.get()).receiveResult(share.intent,
                    answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        }
        // Index 0 is the login's user line, so the three share states start at index 1.
        assertEquals(List.of("shareState TRUE", "shareState FALSE", "shareState FALSE"), sent().subList(1, 4));
    }

    @Test
    public void inviteFriendAsksBothIds() throws Exception {
        login("11", "[]");
        for (int button : new int[] {android.R.id.button1, android.R.id.button2}) {
            fb.inviteFriend("Play!", "t1,t2");
            // The button's parent layout is expected to hold the request text, including both
            // comma-separated ids, as its first child.
            ViewGroup layout = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(button).getParent();
            assertTrue(((TextView) layout.getChildAt(0)).getText().toString().contains("to=t1,t2"));
            click(button);
        }
        // The positive press sends TRUE and the negative press sends FALSE, after the login line.
        assertEquals(List.of("invitebleState TRUE", "invitebleState FALSE"), sent().subList(1, 3));
    }

    @Test
    public void shareImageAndPages() throws Exception {
        File image = File.createTempFile("shot", ".png");
        // A path to a file that does not exist starts no activity.
        fb.shareImage(image.getPath() + ".gone");
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        fb.shareImage(image.getPath());
        // The started intent wraps, under EXTRA_INTENT, an ACTION_SEND whose stream is the file's
        // Uri.
        Intent send = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

        fb.openFacebookFansPage("77");
        // Without the app installed, the fans page opens as a web address built from the page id.
        // Once the package is installed, the group page uses the fb scheme instead.
        assertEquals("https://www.facebook.com/77", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(controller.get().getPackageManager()).installPackage(katana);
        fb.openFacebookGroupPage("88");
        assertEquals("fb://group/88", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void eventsAreLoggedWithTheirValueAndParameters() throws Exception {
        // valueNum becomes the event value and data becomes the event parameters.
        fb.logFBEvent("{'type':'level_up','valueNum':5,'data':{'level':12}}");
        fb.logPurchaseFBEvent("fb_mobile_purchase", "ft", "svc", "gold", "n/a", "EUR");
        // Truncated JSON adds no event; a JSONException shows up as the last CrashManager line
        // instead.
        fb.logFBEvent("{'type':");
        List<String> events = logs("AppEventsLogger");
        // Entry 0 comes from activateApp during the start, so the two events sit at indexes 1 and
        // 2.
        assertEquals(3, events.size()); // after activateApp
        assertEquals("logEvent level_up value=5.0 params=Bundle[{level=12}]", events.get(1));
        assertTrue(events.get(2).startsWith("logEvent fb_mobile_purchase params=Bundle[{"));
        assertTrue(events.get(2).contains("fb_content_id=gold"));
        String crash = logs("CrashManager").get(logs("CrashManager").size() - 1);
        assertTrue(crash, crash.contains("JSONException"));
    }

    @Test
    public void deepLinkRestartsTheGameWithTheLastRequestOnce() throws Exception {
        // The link carries three request ids; only the last one, c, is expected in the restart,
        // and one request deletion is logged.
        start("https://apps.facebook.com/jelly/?request_ids=a,b,c&challenge_brag=99");
        login("11", "[]");
        // Pausing and resuming after login makes the activity act on the link by starting
        // AppActivity for result.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("c", restart.getStringExtra("request_id"));
        // This tag ends with a space, so it is a separate tag from the manager's other log lines.
        assertEquals(List.of("FacebookPlatformManager Consumed Request deleted"), logs("FacebookPlatformManager "));
        // A second resume starts nothing, so a link is acted on only once.
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // Without request ids, the challenge_brag value is passed on as user_id instead.
        start("https://apps.facebook.com/jelly/?challenge_brag=99");
        login("11", "[]");
        controller.pause().resume();
        assertEquals("99", shadowOf(controller.get()).getNextStartedActivityForResult().intent.getStringExtra("user_id"));
    }

    @Test
    public void advertisingIdIsStoredForTheGame() throws Exception {
        Settings.Secure.putString(controller.get().getContentResolver(), "advertising_id", "ad-7");
        // The id arrives asynchronously, so the test polls the Cocos2d-x key every 10 ms for up to
        // five seconds before checking it.
        FacebookPlatformManager.callAdvertisingID();
        long deadline = System.currentTimeMillis() + 5000;
        while (Cocos2dxHelper.getStringForKey("google_advertising_id", null) == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals("ad-7", Cocos2dxHelper.getStringForKey("google_advertising_id", null));
    }

    @Test
    public void cmcmStartReachesItsOtherHooks() {
        // Ending the lifecycle lets the pause and destroy hooks log too. The other managers log
        // only their start lines, while VideoAdManager logs on resume, pause and destroy.
        controller.pause().stop().destroy();
        assertEquals(List.of("onCreate"), logs("AppsFlyerManager"));
        assertEquals(List.of("AppMainAction:Start onStart 1"), logs("TrackerHelper"));
        assertEquals(List.of("initServer"), logs("GcmPushHandler"));
        assertEquals(List.of("onResume", "onPause", "onDestroy"), logs("VideoAdManager"));
    }
}
