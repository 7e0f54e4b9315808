package com.mibetix.jellyblast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the store build's launcher under Robolectric, for -Dflavor=<package> on the SIM
 * operator -Doperator=<MCC+MNC> (none by default). Robolectric creates JellyApplication; the
 * launcher goes through create, start, resume, pause, stop and destroy; the app's log is printed.
 */
@RunWith(FlavorTestRunner.class)
@Config(application = AppStart.OnSim.class)
public class AppStart {

    public static class OnSim extends JellyApplication {
        @Override
        protected void attachBaseContext(Context base) {
            shadowOf(base.getSystemService(TelephonyManager.class)).setSimOperator(System.getProperty("operator", ""));
            super.attachBaseContext(base);
        }
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("== start " + System.getProperty("flavor"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
        String flavor = System.getProperty("flavor");
        boolean splash = "com.tencent.tmgp.jellyblast".equals(flavor);
        Class<? extends Activity> launcher = splash ? TencentSplashActivity.class
                : "com.mibetix.jelly.baidu".equals(flavor) ? BaiduAppActivity.class : AppActivity.class;
        ActivityController<? extends Activity> start = Robolectric.buildActivity(launcher).setup();
        if (splash) { // its animation ends: it starts the game, then finishes
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Intent game = shadowOf(start.get()).getNextStartedActivity();
            start.pause().stop().destroy();
            start = Robolectric.buildActivity(AppActivity.class, game).setup();
        }
        start.pause().stop().destroy();
    }
}
