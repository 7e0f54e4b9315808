package com.mibetix.jellyblast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        ActivityController<? extends Activity> start = AppActivityTest.launch(new Intent());
        System.out.println("== launcher " + start.getIntent().getComponent().getClassName());
        start.setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        if (start.get().isFinishing() && next != null) { // a splash: it started the game and finished
            System.out.println("== hands over to " + next.getComponent().getClassName());
            start.pause().stop().destroy();
            start = AppActivityTest.build(next).setup();
        }
        start.pause().stop().destroy();
    }
}
