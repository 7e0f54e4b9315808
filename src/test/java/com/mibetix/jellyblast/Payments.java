package com.mibetix.jellyblast;

import com.mibetix.purchase.IAPWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

// what the payment tests share: a new user's start, and what reached the game
class Payments {

    // a new install: no wrapper left from another test; the app started for the test's flavor
    static AppActivity start(Class<? extends IAPWrapper> wrapper) throws Exception {
        Field field = wrapper.getDeclaredField("_wrapper");
        field.setAccessible(true);
        field.set(null, null);
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static List<JSONObject> calls(String action) throws Exception {
        List<JSONObject> calls = new ArrayList<JSONObject>();
        for (String msg : AppActivityTest.logs("DeviceManager")) {
            if (msg.startsWith(action + " ")) {
                calls.add(new JSONObject(msg.substring(action.length() + 1)));
            }
        }
        return calls;
    }

    // a pay callback as "result reason productID"; without one, the last
    static String paid(JSONObject... pay) throws Exception {
        List<JSONObject> pays = calls("payCallback");
        JSONObject p = pay.length > 0 ? pay[0] : pays.get(pays.size() - 1);
        return p.getString("result") + " " + p.getString("reason") + " " + p.getString("productID");
    }

    // the BI steps as "action productID"
    static List<String> bi() throws Exception {
        List<String> steps = new ArrayList<String>();
        for (JSONObject step : calls("IAPBiData")) {
            steps.add(step.getString("action") + " " + step.getString("productID"));
        }
        return steps;
    }
}
