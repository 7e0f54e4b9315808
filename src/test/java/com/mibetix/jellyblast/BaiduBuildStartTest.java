/*
 * Checks the start of one store build. startOn clears the log and re-runs JellyApplication's
 * attach and create on the real base context, so one test can change the SIM operator and the
 * preference keys between starts and read only that start's log. The other tests feed answers
 * through DKPlatform.setInitAnswer before launching. The last test loads NativeUtil and expects a
 * failed native load to be reported rather than thrown.
 */
package com.mibetix.jellyblast;

import static com.mibetix.jellyblast.AppActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.duoku.platform.single.DKPlatform;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

// the Baidu build's start: the carrier SDKs that the SIM picks, Baidu's SDK answer, NativeUtil's missing library
@RunWith(FlavorTestRunner.class)
@FlavorTestRunner.Flavor("com.mibetix.jelly.baidu")
public class BaiduBuildStartTest {

    // JellyApplication started again on the app's own context, as the SIM and the game's keys now stand
    private static List<String> startOn(Context base) {
        // Clearing first keeps the lines of earlier starts out of this result and out of the logs
        // calls that follow in the test.
        ShadowLog.clear();
        JellyApplication application = new JellyApplication();
        // attachBaseContext runs before onCreate, as the platform orders them, so the application
        // has its context when create runs.
        application.attachBaseContext(base);
        application.onCreate();
        return logs("JellyApplication");
    }

    @Test
    public void simOperatorPicksTheCarrierSdks() {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        ShadowTelephonyManager sim = shadowOf(base.getSystemService(TelephonyManager.class));
        SharedPreferences keys = base.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // Each case looks for this line in its start's log; only the third case expects it
        // missing.
        String stopped = "Service Stop Result:false";

        // China Mobile, the game's "ChinaMobile" key 0: MM, and no And-Game
        sim.setSimOperator("46000");
        // commit writes synchronously, so the key is in place before startOn reads it.
        keys.edit().putInt("ChinaMobile", 0).commit();
        List<String> log = startOn(base);
        assertEquals(List.of("install com.mibetix.jelly.baidu"), logs("Helper"));
        assertFalse(log.contains("initAndGameSDK() end"));
        assertTrue(log.contains(stopped));

        // China Mobile without the key: the And-Game library is loaded
        keys.edit().remove("ChinaMobile").commit();
        log = startOn(base);
        // Because the log was cleared, an empty Helper log shows that no install line came without
        // the key.
        assertTrue(logs("Helper").isEmpty());
        assertTrue(log.contains("initAndGameSDK() end"));
        assertTrue(log.contains(stopped));

        // China Unicom: the Unicom SDK, whose security service keeps running
        sim.setSimOperator("46001");
        log = startOn(base);
        assertEquals(List.of("initSDK com.mibetix.jelly.baidu"), logs("Utils"));
        assertFalse(log.contains("initAndGameSDK() end"));
        assertFalse(log.contains(stopped));
    }

    @Test
    public void sdkAnswer5001InitsBaiduPlatformManager() throws Exception {
        DKPlatform.setInitAnswer("{\"function_code\":5001}");
        // One full lifecycle under the stubbed answer; the expected log holds init once, then the
        // resume and pause lines with inited=true.
        AppActivityTest.launch(new Intent()).setup().pause().stop().destroy();
        assertEquals(List.of("init", "onResume inited=true", "onPause inited=true", "onDestroy"),
                logs("BaiduPlatformManager"));
    }

    @Test
    public void otherCodesAndBadAnswersLeaveBaiduPlatformManagerAlone() throws Exception {
        // The log is not cleared between the two launches and neither is paused. Two resume lines
        // with inited=false are therefore expected, and no init line.
        for (String answer : new String[] {"{\"function_code\":5002}", "not json"}) {
            DKPlatform.setInitAnswer(answer);
            AppActivityTest.launch(new Intent()).setup();
        }
        assertEquals(List.of("onResume inited=false", "onResume inited=false"), logs("BaiduPlatformManager"));
    }

    @Test
    public void nativeUtilReportsItsMissingLibraryAndLoads() throws Exception {
        // Loading the class runs its static initializer. The test expects no exception from
        // forName and exactly one CrashReporter line that starts with the library name and
        // UnsatisfiedLinkError.
        Class.forName("cn.brivovia.library.util.NativeUtil");
        assertEquals(1, logs("CrashReporter").size());
        assertTrue(logs("CrashReporter").get(0).startsWith("ng_util: java.lang.UnsatisfiedLinkError"));
    }
}
