package com.mibetix.jellyblast;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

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
        Class<? extends Activity> launcher = AppActivity.class;
        Robolectric.buildActivity(launcher).setup().pause().stop().destroy();
    }
}
