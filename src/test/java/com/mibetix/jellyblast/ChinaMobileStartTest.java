package com.mibetix.jellyblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

// the China Mobile build looks its statistics SDK up by name; without it the start goes on
@RunWith(FlavorTestRunner.class)
@FlavorTestRunner.Flavor("com.mibetix.jellyblast")
public class ChinaMobileStartTest {

    @Test
    public void missingMobileAgentIsReportedAndTheStartGoesOn() {
        Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy();

        // the failed lookup, then the calls on resume and pause that it leaves without a class
        assertEquals(3, AppActivityTest.logs("CrashManager").size());
        assertTrue(AppActivityTest.logs("CrashManager").get(0).contains("com.chinaMobile.MobileAgent"));
        assertTrue(AppActivityTest.logs("IAPUcWrapper").isEmpty());
    }
}
