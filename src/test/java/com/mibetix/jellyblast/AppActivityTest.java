/*
 * Robolectric tests of the game activity's start under the build that FlavorTestRunner picks, plus
 * helpers that the other tests reuse. logs collects the messages logged under one tag. launch
 * builds whatever activity the package manager returns as the launch intent. build turns any
 * explicit intent into an activity controller. The test seeds a user id in the Cocos2d-x
 * preferences and runs AppActivity through its whole lifecycle. It then checks, through the log
 * lines of each hook, that the start reached every helper and that the instance is cleared on
 * destroy.
 */
package com.mibetix.jellyblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(FlavorTestRunner.class)
public class AppActivityTest {

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // Only the message text is kept, in logging order, so callers compare plain strings.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    // the build's launcher as the home screen starts it: what Android resolves for MAIN/LAUNCHER in its package
    public static ActivityController<? extends Activity> launch(Intent extras) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the package declares no launcher, and this
        // line then throws NullPointerException. The given extras are merged into the launch
        // intent.
        return build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras));
    }

    // the activity that an intent names
    static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        // The intent must name a component whose class loads by name and extends Activity, or
        // asSubclass throws ClassCastException.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @Test
    public void startReachesTheProxyHelperAndStoresTheProxy() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JellyApplication);
        app.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(AppActivityProxyHelper.USER_ID_KEY, 42).commit();

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(controller.get(), AppActivity.getInstance());
        assertTrue(logs("IAPUcWrapper").contains("onCreate"));
        assertTrue(logs("WeixinPlatformManager").contains("registerToWx"));
        assertTrue(logs("DeviceManager").contains("init " + AppActivity.class.getName()));
        assertTrue(logs("CrashManager").contains("user 42"));
        // An empty value, not the null default, shows that the start wrote the JELLY_PROXY key.
        assertEquals("", Cocos2dxHelper.getStringForKey("JELLY_PROXY", null));

        controller.pause().stop().destroy();
        // All six lifecycle calls appear in order and only once each, since the log is read after
        // destroy.
        assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), logs("IAPUcWrapper"));
        assertNull(AppActivity.getInstance());
    }
}
