/*
 * Runs the game's activity under this flavor against stubbed WGPlatform and GDT ads, and checks
 * what the game is told through DeviceManager log lines: login and user reports, the payment
 * session handed to IAPTencentWrapper, share answers, ad steps, and the splash screen's notify
 * ping and hand-off. start() sets the account, builds the activity and returns the MSDKManager
 * singleton that the test then drives. Work that comes back from other threads is reached by
 * idling the main looper, directly or through waitFor.
 */
package com.mibetix.jellyblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.mibetix.platform.yingyongbao.GDTManager;
import com.mibetix.platform.yingyongbao.MSDKManager;
import com.mibetix.purchase.IAPTencentWrapper;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sun.net.httpserver.HttpServer;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

// The Tencent build: the game's activity hands MSDKManager its create (GDTManager and MsdkCallback with it)
@RunWith(FlavorTestRunner.class)
@FlavorTestRunner.Flavor("com.tencent.tmgp.jellyblast")
@Config(instrumentedPackages = "com.mibetix.platform.yingyongbao") // their clock: Robolectric's, to pass half an hour
public class TencentTest {
    /**
     * The integer setting that holds the platform of the last login; a failed login leaves -1 in
     * it, and in the wake-up test a stored QQ value against a Weixin account makes login answer
     * flag 1001.
     */
    private static final String LOGIN_KEY = "com.tencent.tmgp.jellyblast";
    private static final String GDT = GDTManager.GDTAction;
    /**
     * Kept so destroy() can end the activity; it stays null in tests that never call start, such
     * as the splash test.
     */
    private ActivityController<AppActivity> game;

    /**
     * Gives the stubbed WGPlatform an account on the given platform, or none for null, then builds
     * the activity and returns the manager it set up.
     */
    private MSDKManager start(EPlatform platform) {
        PersonInfo person = new PersonInfo();
        // Reported as JellyFan: the login strips both symbols from name and nick.
        person.nickName = "Jelly\u2605Fan\ud83d\ude00"; // symbols the game can't show
        person.gender = "1";
        person.city = "Shenzhen";
        person.pictureSmall = "s.png";
        person.pictureMiddle = "m.png";
        // tok2 is the token the QQ session uses and tok3 the Weixin one, as midas() shows in the
        // login and wake-up tests.
        WGPlatform.setAccount(platform, "open-1", "tok2", "tok3", "pf", "pfk", person);
        game = Robolectric.buildActivity(AppActivity.class).setup();
        return MSDKManager.getInstance();
    }

    @After
    public void destroy() {
        if (game != null)
            game.pause().stop().destroy();
    }

    // what the game was told: the json of each call of that action
    private static List<String> told(String action) {
        List<String> calls = new ArrayList<String>();
        for (String msg : AppActivityTest.logs("DeviceManager"))
            if (msg.startsWith(action + " "))
                calls.add(msg.substring(action.length() + 1));
        return calls;
    }

    private static JSONObject last(String action) throws Exception {
        List<String> calls = told(action);
        return new JSONObject(calls.get(calls.size() - 1));
    }

    // the payment session that IAPTencentWrapper was handed
    private static String midas() throws Exception {
        String session = "";
        for (String name : new String[] {"_sessionId", "_sessionType", "_openKey"}) {
            Field f = IAPTencentWrapper.class.getDeclaredField(name);
            f.setAccessible(true);
            session += "/" + f.get(IAPTencentWrapper.newInstance());
        }
        return session;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s; on timeout it returns quietly and leaves the
        // caller's assertion to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * A real 8×8 PNG in the cache directory, used as share thumbnail and as ad image download.
     */
    private static String png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void splashPingsTheNotifyUrlThenStartsTheGame() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back for the notify URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify", exchange -> {
            queries.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // The notify extras come back as the query fields uid, type and key, with status=click
        // added.
        Intent intent = new Intent()
                .putExtra("notifyUID", "7").putExtra("notifyType", "push").putExtra("notifyKey", "k1")
                .putExtra("notifyURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/notify");
        Activity splash = AppActivityTest.launch(intent).setup().get();
        // The ping arrives on the server's thread, so the test polls until it has been recorded.
        waitFor(() -> !queries.isEmpty());
        server.stop(0);
        assertEquals(List.of("GET uid=7&type=push&key=k1&status=click"), queries);

        // After 2 s the game activity has been started but the splash stays; by 5 s in all it is
        // finishing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginReportsTheUserAndHandsMidasTheQQToken() throws Exception {
        start(EPlatform.ePlatform_QQ).login();

        // A successful QQ login: result 1, the open id as messageInfo, flag 0.
        assertEquals(List.of("{\"platform\":\"yingyongbao\",\"platformType\":\"yingyongbao\",\"result\":\"1\","
                + "\"messageInfo\":\"open-1\",\"flag\":0}"), told("loginAction"));
        // The user report names sina for a QQ login, maps gender, city and the two pictures to
        // sex, area, avatar and icon, and uses the nickname for both name and nick.
        assertEquals(List.of("{\"platformName\":\"sina\",\"data\":{\"id\":\"open-1\",\"name\":\"JellyFan\",\"nick\":\"JellyFan\","
                + "\"sex\":\"1\",\"area\":\"Shenzhen\",\"avatar\":\"s.png\",\"icon\":\"m.png\"},\"result\":\"1\"}"), told("getUserAction"));
        assertEquals("/openid/kp_actoken/tok2", midas());
    }

    @Test
    public void failedLoginStoresMinusOneAndAPendingLoginTimesOutOnResume() throws Exception {
        MSDKManager msdk = start(null);
        // Stored before the failed login so the -1 written below is seen to replace it; the
        // default of 5 shows the key is really set.
        Cocos2dxHelper.setIntegerForKey(LOGIN_KEY, EPlatform.ePlatform_Weixin.val());
        msdk.login();
        assertEquals("0", last("loginAction").getString("result"));
        assertEquals(2002, last("loginAction").getInt("flag"));
        assertEquals(-1, Cocos2dxHelper.getIntegerForKey(LOGIN_KEY, 5));

        // the stored -1 names no platform: the login waits until the resume's timeout
        msdk.login();
        game.pause().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MSDKManager.TIME_OUT_FLAG, last("loginAction").getInt("flag"));
        // Two reports in all, the failed login and the timeout; the second login told nothing of
        // its own.
        assertEquals(2, told("loginAction").size());
    }

    @Test
    public void wakeUpThroughTheSplashLogsInOnThePlatformThatWoke() throws Exception {
        MSDKManager msdk = start(EPlatform.ePlatform_Weixin);
        Cocos2dxHelper.setIntegerForKey(LOGIN_KEY, EPlatform.ePlatform_QQ.val());
        msdk.login();
        // The stored QQ doesn't match the Weixin account, so the first login answers flag 1001.
        assertEquals(1001, last("loginAction").getInt("flag"));

        // The splash passes flag 3002 and the waking platform on, and the login then succeeds on
        // Weixin: user platformName fb and the Weixin session with tok3.
        Intent wake = new Intent().putExtra("flag", 3002).putExtra("platform", EPlatform.ePlatform_Weixin.val());
        Activity splash = AppActivityTest.launch(wake).setup().get();
        assertEquals("1", last("loginAction").getString("result"));
        assertEquals("fb", last("getUserAction").getString("platformName"));
        assertEquals("/hy_gameid/wc_actoken/tok3", midas());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Unlike the notify launch, a wake-up starts no game activity; the splash just finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sharesReachWeixinAndReportTheirErrCode() throws Exception {
        MSDKManager msdk = start(EPlatform.ePlatform_Weixin);
        // Weixin counts as installed only once a com.tencent.mm package is in the shadow package
        // manager.
        assertFalse(MSDKManager.isWXAppInstalled());
        PackageInfo mm = new PackageInfo();
        mm.packageName = "com.tencent.mm";
        shadowOf(game.get().getPackageManager()).installPackage(mm);
        assertTrue(MSDKManager.isWXAppInstalled());
        msdk.login();

        String thumb = png("thumb.png");
        msdk.sendLinkContent(0, "Jelly", "Play", thumb, "http://example.com/jelly", "");
        msdk.sendLinkContent(0, "Jelly", "Play", "no-such-thumb.png", "http://example.com/jelly", "");
        msdk.sendTextContent("Jelly", "Play", thumb, "", "");
        msdk.sendImageContent(1, "", "", "", new byte[] {1, 2, 3});
        msdk.sendImageFile(1, "", "", "", thumb);
        msdk.logout();
        msdk.sendImageContent(1, "", "", "", new byte[] {1, 2, 3});

        // Six sends give five callbackMessageResp answers: four with errCode 0 and a last one with
        // 1.
        List<String> codes = new ArrayList<String>();
        for (String resp : told("callbackMessageResp"))
            codes.add(new JSONObject(resp).getString("errCode"));
        assertEquals(List.of("0", "0", "0", "0", "1"), codes);
    }

    @Test
    public void resumeAfterHalfAnHourLogsInWithLocalInfo() throws Exception {
        start(EPlatform.ePlatform_QQ).login();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // Robolectric's clock starts at 0
        game.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        game.resume();
        // 29 minutes away is below the limit, so the resume starts no new login.
        assertEquals(1, told("loginAction").size());
        game.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        game.resume();
        // 31 minutes away crosses it, and the resume reports a second login.
        assertEquals(2, told("loginAction").size());
    }

    @Test
    public void interstitialLoadsShowsOrFailsWithTheCode() throws Exception {
        start(null);
        NativeADDataRef.setAds(new NativeADDataRef("Jelly", "Play now", "", ""));
        GDTManager.load("interteristal");
        GDTManager.show("interteristal");
        NativeADDataRef.setAds();
        GDTManager.load("interteristal");

        List<String> steps = new ArrayList<String>();
        for (String json : told(GDT)) {
            JSONObject action = new JSONObject(json);
            // Each step as step, space, result, then data; an empty result leaves for example
            // "open ", and a failed load reads "load fail501" from result fail and data 501.
            steps.add(action.getString("step") + " " + action.getString("result") + action.getString("data"));
        }
        assertEquals(List.of("load success", "open ", "exposure ", "load fail501"), steps);
    }

    @Test
    public void nativeAdsAreToldOnceBothImagesAreSavedAndClicksFindTheirAd() throws Exception {
        start(null);
        // a failed image fails the load whatever the other image does; the next load starts afresh
        String missing = "file://" + new File(game.get().getCacheDir(), "missing.png").getPath();
        String image = "file://" + png("image.png");
        NativeADDataRef.setAds(new NativeADDataRef("Broken", "", missing, image));
        GDTManager.load("native");
        // Waits for the other image as well, so the count below shows its success adds no second
        // report.
        waitFor(() -> AppActivityTest.logs("GDTManager").contains("complete url:" + image) && !told(GDT).isEmpty());
        assertEquals(1, told(GDT).size());
        assertEquals("Download fail:" + missing, last(GDT).getString("data"));

        // Saved ads land in the GDT_ADs folder of the files directory, the image under its source
        // file name.
        File dir = new File(game.get().getFilesDir(), "GDT_ADs");
        List<String> ids = new ArrayList<String>();
        for (String title : new String[] {"First", "Second"}) {
            NativeADDataRef.setAds(new NativeADDataRef(title, "desc " + title,
                    "file://" + png(title + "-icon.png"), "file://" + png(title + ".jpg")));
            GDTManager.load("native");
            // One report from the broken load plus one per ad already loaded; wait for the next
            // one.
            waitFor(() -> told(GDT).size() > ids.size() + 1);
            JSONObject ad = new JSONObject(last(GDT).getString("data"));
            assertEquals("desc " + title, ad.getString("desc"));
            assertEquals(new File(dir, title + ".jpg").getPath(), ad.getString("image"));
            File icon = new File(ad.getString("icon"));
            assertTrue(icon.exists() && icon.getParentFile().equals(dir) && new File(ad.getString("image")).exists());
            ids.add(ad.getString("id"));
        }
        // First's id clicks First, while an id that no load returned clicks Second, the ad loaded
        // last; the exposure log has one line per load, the broken one included.
        GDTManager.click(ids.get(0));
        GDTManager.click("unknown");
        assertEquals(List.of("exposure: Broken", "exposure: First", "exposure: Second", "click: First", "click: Second"),
                AppActivityTest.logs("GDT"));
        assertEquals("click", last(GDT).getString("step"));
    }
}
