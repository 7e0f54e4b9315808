/*
 * Exercises the video ad path: VideoAdManager loads and shows an ad through a stubbed NGASDK,
 * VideoAdActivity plays the video with the template page over it, and results reach the game as
 * adLoad and adPlay lines. The first three tests go through the game's AppActivity from startGame;
 * the others build VideoAdActivity directly with open() and record its dispatcher messages in
 * sent. Helpers reach the screen's views by position in its root container: the VideoView first
 * and the WebView fourth.
 */
package com.mibetix.jellyblast;

import static com.mibetix.jellyblast.AppActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.message.MessageDispatcher;
import cn.alletia.nga.plugin.event.AdEvent;
import cn.alletia.nga.plugin.tit.video.VideoAdActivity;
import cn.alletia.nga.sdk.SdkManager;

import com.mibetix.platform.VideoAdManager;
import com.mibetix.platform.ads.NgAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(FlavorTestRunner.class)
@FlavorTestRunner.Flavor("com.jellyblast.cmcm")
public class VideoAdTest {
    private static final String VIDEO = "http://127.0.0.1:8080/ad.mp4";
    private static final String TPL = "http://127.0.0.1:8080/tpl";
    private static final int WIFI = ConnectivityManager.TYPE_WIFI;
    /**
     * Raised before each open, so every ad screen gets a new videoId for its listener.
     */
    private static int lastVideoId = 1000;

    /**
     * Each message as its what, with arg2 and obj added when what is 5.
     */
    private final List<String> sent = new ArrayList<String>();

    @Test
    public void gameLoadsShowsAndClosesAVideoAd() throws Exception {
        NGASDK.setAd(VIDEO);
        AppActivity game = startGame();

        assertTrue(VideoAdManager.getInstance().isAdReady());
        // A finished load is told as adLoad with id 9; the play result later comes as adPlay with
        // id 8.
        assertTrue(logs("DeviceManager").contains("adLoad {\"id\":9,\"result\":true,\"msg\":\"\"}"));
        VideoAdActivity ad = shown(game, VIDEO);
        VideoView video = (VideoView) container(ad).getChildAt(0);
        assertTrue(video.isPlaying());
        assertTrue(logs("MobvistaManager").contains("ad onShowAd"));
        // The page loads TPL, set in startGame, with this query joined on.
        assertEquals(TPL + "?appkey=1000004163&placementId=1000004163&type=video&hasClose=1&pid=android",
                shadowOf(page(ad)).getLastLoadedUrl());

        // Once the player is prepared, the third child of the container is hidden.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, container(ad).getChildAt(2).getVisibility());
        close(ad);
        // Closing after the end logs a stat line ending in the video URL and 1, reports adPlay
        // true, and uses up the ad.
        assertTrue(logs("StatLogger").get(logs("StatLogger").size() - 1).endsWith(VIDEO + ",1"));
        assertTrue(logs("DeviceManager").contains("adPlay {\"id\":8,\"result\":true}"));
        assertFalse(VideoAdManager.getInstance().isAdReady());
    }

    // the page's close before the video's end: no play, and the ad is used up
    @Test
    public void adClosedBeforeItsEndIsNoPlay() throws Exception {
        NGASDK.setAd(VIDEO);
        AppActivity game = startGame();
        shown(game, VIDEO).onAdEvent(new AdEvent(AdEvent.Type.AdClose, null, null));
        assertTrue(logs("DeviceManager").contains("adPlay {\"id\":8,\"result\":false}"));
        VideoAdManager.getInstance().showAd();
        // The used ad isn't shown again: showAd starts no activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    // the game's next try loads the next ad: after a failed load, and after an ad was shown
    @Test
    public void gameLoadsTheNextAdAfterAFailedLoadAndAfterAPlay() throws Exception {
        NGASDK.setAd(null);
        AppActivity game = startGame();
        assertFalse(VideoAdManager.getInstance().isAdReady());
        assertTrue(logs("DeviceManager").contains("adLoad {\"id\":9,\"result\":false,\"msg\":\"\"}"));

        NGASDK.setAd(VIDEO);
        VideoAdManager.getInstance().loadAd();
        assertTrue(VideoAdManager.getInstance().isAdReady());
        VideoAdActivity ad = shown(game, VIDEO);
        // Set before the close so the game's next load picks up a different URL and the two ads
        // can be told apart.
        NGASDK.setAd(VIDEO + "?2");
        close(ad);

        VideoAdManager.getInstance().loadAd();
        shown(game, VIDEO + "?2");
        // The first load failed, so the two later loads give exactly two successful adLoad lines.
        assertEquals(2, logs("DeviceManager").stream().filter(m -> m.startsWith("adLoad {\"id\":9,\"result\":true")).count());
    }

    // a new start of the game on Wi-Fi, whose first ad call starts the SDK again
    private static AppActivity startGame() throws Exception {
        // Clears both managers' static _instance so this start creates them anew.
        for (Class<?> manager : new Class<?>[] {VideoAdManager.class, NgAdManager.class}) {
            Field instance = manager.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        SdkManager.getInstance().getConfig().set("t_url", TPL);
        network(WIFI);
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // the game's showAd: the ad screen that it starts, playing that video
    private static VideoAdActivity shown(AppActivity game, String videoUrl) {
        VideoAdManager.getInstance().showAd();
        // Builds the ad screen from the intent that showAd started, then checks that it plays the
        // expected video.
        VideoAdActivity ad = Robolectric.buildActivity(VideoAdActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(videoUrl, shadowOf((VideoView) container(ad).getChildAt(0)).getVideoPath());
        return ad;
    }

    // the video plays to its end, then back closes the ad
    private static void close(VideoAdActivity ad) {
        VideoView video = (VideoView) container(ad).getChildAt(0);
        video.pause(); // the player stops at the end (the shadow keeps playing otherwise)
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Back after completion is no longer consumed, so the screen finishes.
        back(ad);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void onlyWifiPlaysTheVideo() {
        // -1 means no active network at all; see network().
        for (int network : new int[] {ConnectivityManager.TYPE_MOBILE, -1}) {
            sent.clear();
            VideoAdActivity ad = open(TPL, network).get();
            assertFalse(((VideoView) container(ad).getChildAt(0)).isPlaying());
            // Status 0 first, then 5 with code 13002 and the no-WiFi text, and the video never
            // starts.
            assertEquals(List.of("0", "5 13002 No WIFI, Video Ad Error"), sent);
        }
    }

    // back can't skip the video, also after leaving and coming back
    @Test
    public void backIsConsumedWhileTheVideoPlays() {
        ActivityController<VideoAdActivity> controller = open(TPL, WIFI);
        back(controller.get());
        assertFalse(controller.get().isFinishing());

        // A full leave and return through restart must start the video again.
        controller.pause().stop().restart().start().resume();
        assertTrue(((VideoView) container(controller.get()).getChildAt(0)).isPlaying());
        back(controller.get());
        assertFalse(controller.get().isFinishing());
        // Two status-0 messages and nothing else; neither back press sends one.
        assertEquals(List.of("0", "0"), sent);
    }

    @Test
    public void templateUrlJoinsWithAmpersandAfterAQuestionMarkPastTheStart() throws Exception {
        // The base already has ?v=2, so the query joins with &; appkey A, placementId P and pid X
        // come from open's init and extras.
        assertEquals(TPL + "?v=2&appkey=A&placementId=P&type=video&hasClose=1&pid=X",
                shadowOf(page(open(TPL + "?v=2", WIFI).get())).getLastLoadedUrl());
        // With its only ? at index 0 the base is treated as having none, so a second ? is added.
        assertEquals("?v=2?appkey=A&placementId=P&type=video&hasClose=1&pid=X",
                shadowOf(page(open("?v=2", WIFI).get())).getLastLoadedUrl());
    }

    // the ad screen as the ad SDK starts it; its statuses are recorded in sent
    private ActivityController<VideoAdActivity> open(String templateUrl, int network) {
        Context app = RuntimeEnvironment.getApplication();
        // Inits the SDK with app key A, which shows up as appkey in the page URL.
        SdkManager.getInstance().init(app, "A");
        SdkManager.getInstance().getConfig().set("t_url", templateUrl);
        network(network);
        // A new id per screen; the listener registered under it collects that screen's messages.
        int videoId = ++lastVideoId;
        MessageDispatcher.getInstance().register(videoId, msg ->
                sent.add(msg.what + (msg.what == 5 ? " " + msg.arg2 + " " + msg.obj : "")));
        // The first video URL in the bid content is what the screen plays.
        Intent intent = new Intent(app, VideoAdActivity.class)
                .putExtra("content", "{\"data\":{\"seatbids\":[{\"videos\":[{\"url\":\"" + VIDEO + "\"}]}]}}")
                .putExtra("appId", "A").putExtra("positionId", "P").putExtra("impId", "I")
                .putExtra("platformId", "X").putExtra("videoId", videoId);
        // setup runs create, start and resume, so on return the screen is already playing or has
        // reported its error.
        return Robolectric.buildActivity(VideoAdActivity.class, intent).setup();
    }

    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; otherwise a connected network of that type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ViewGroup container(Activity ad) {
        // The ad screen's root view, first child of the content frame; the helpers find its
        // children by index.
        return (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
    }

    // the template page loads from a thread of its own, then on the main thread
    private static WebView page(Activity ad) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // The WebView is added as the fourth child once the off-thread load is posted back, so
        // this polls for up to 5 s and runs the main looper each round.
        while (container(ad).getChildCount() < 4 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return (WebView) container(ad).getChildAt(3);
    }

    private static void back(Activity ad) {
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
