package com.mibetix.jellyblast;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the store build's launcher under Robolectric, for -Dflavor=<package>. Robolectric
 * creates JellyApplication; the launcher goes through create, start, resume, pause, stop and
 * destroy; the app's log is printed.
 */
@RunWith(FlavorTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("== start " + System.getProperty("flavor"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
        boolean splash = "com.tencent.tmgp.jellyblast".equals(System.getProperty("flavor"));
        Class<? extends Activity> launcher = splash ? TencentSplashActivity.class : AppActivity.class;
        ActivityController<? extends Activity> start = Robolectric.buildActivity(launcher).setup();
        if (splash) { // its animation ends: it starts the game, then finishes
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Intent game = Shadows.shadowOf(start.get()).getNextStartedActivity();
            start.pause().stop().destroy();
            start = Robolectric.buildActivity(AppActivity.class, game).setup();
        }
        start.pause().stop().destroy();
    }
}
