/*
 * Tests IAPFortumoWrapper's payment flow against a stubbed MpUtils answer. start launches the game
 * through Payments.start, loads the product list and inits the wrapper. pay starts a payment,
 * builds the payment activity from the intent the game started, and idles until it answers.
 * Results are read from the calls the game receives and from the wrapper's preference file. There,
 * paid purchases are kept as a comma-separated list of message ids plus one entry per id until
 * finishPayment removes them.
 */
package com.mibetix.jellyblast;

import static com.mibetix.jellyblast.AppActivityTest.logs;
import static com.mibetix.jellyblast.Payments.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibetix.purchase.FortumoMfpPaymentActivity;
import com.mibetix.purchase.IAPFortumoWrapper;

import mp.MpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FlavorTestRunner.class)
@FlavorTestRunner.Flavor("com.jellyblast.cmcm")
public class FortumoPaymentTest {
    /**
     * Two products, each with its own service id, secret, gold amount and price.
     */
    private static final String LIST = "{'fortumo_list':["
            + "{'productID':'gold_1','serviceID':'s1','inAppSecret':'k1','gold':50,'price':'0.99'},"
            + "{'productID':'gold_5','serviceID':'s2','inAppSecret':'k2','gold':300,'price':'4.99'}]}";

    private AppActivity game;
    private IAPFortumoWrapper fortumo;
    private SharedPreferences prefs;

    private void start(String list) throws Exception {
        game = Payments.start(IAPFortumoWrapper.class);
        IAPFortumoWrapper.initFortumoPurchaseData(list);
        fortumo = IAPFortumoWrapper.newInstance();
        fortumo.initPayment();
        // The preference file is named after the package and read through the game's context.
        prefs = game.getSharedPreferences("com.jellyblast.cmcm.fortumo.PREFS", 0);
    }

    // the game buys; the payment screen the wrapper starts runs until Fortumo answers
    private FortumoMfpPaymentActivity pay(String product, int billingStatus) {
        // The billing status decides the outcome: the tests pass 2 for a billed payment, 0 for a
        // cancel and 3 for a failure. The 4.99 USD answer is what the purchase reports carry.
        MpUtils.setAnswer(billingStatus, "4.99", "USD");
        fortumo.startPayment("{'productID':'" + product + "'}");
        FortumoMfpPaymentActivity screen = Robolectric.buildActivity(FortumoMfpPaymentActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    @Test
    public void billedPaymentIsCreditedAndKeptUntilFinished() throws Exception {
        start(LIST);
        FortumoMfpPaymentActivity screen = pay("gold_5", 2);
        JSONObject request = new JSONObject(screen.getIntent().getStringExtra("FrotumoMfpPurchaseJson"));
        // The request carries the product's service id and secret. Its product name is 32 hex
        // digits followed by the gold amount, 300 for gold_5.
        assertTrue((request.get("serviceID") + " " + request.get("inAppSecret") + " " + request.get("productName"))
                .matches("s2 k2 [0-9a-f]{32}300"));
        // gold_5 is expected to show the gold_2 drawable in the screen's first child view.
        int icon = game.getResources().getIdentifier("gold_2", "drawable", game.getPackageName());
        ImageView shown = (ImageView) ((ViewGroup) shadowOf(screen).getContentView()).getChildAt(0);
        assertEquals(icon, shadowOf(shown.getDrawable()).getCreatedFromResId());

        JSONObject pay = calls("payCallback").get(0);
        JSONObject credit = new JSONObject(pay.getString("receipt"));
        // The receipt holds the credit JSON, and the order id equals its payment_code.
        assertEquals("success  gold_5 " + credit.get("payment_code"), paid() + " " + pay.get("orderID"));
        assertTrue(logs("AppsFlyerManager").contains("purchase 4.99 USD gold_5 via fortumo"));
        assertTrue(logs("AppEventsLogger").toString().contains("logEvent fb_mobile_purchase value=4.99"));
        // kept, signed, until the game finishes it: a restore pays it out again
        String msgId = credit.getString("message_id");
        // Before finishPayment, a restore pays the kept purchase out again with the same order id.
        fortumo.restorePayment();
        assertEquals(pay.get("orderID"), calls("payCallback").get(1).get("orderID"));
        fortumo.finishPayment(credit.getString("payment_code"), msgId);
        // A missing list key would concatenate as the text null, so this passes only if the list
        // reads as an empty string and the message's entry is gone or empty.
        assertEquals("", prefs.getString("fortumo_payment_code", null) + prefs.getString(msgId, ""));
    }

    @Test
    public void unpaidAndBadRequestsFail() throws Exception {
        start(LIST);
        pay("gold_1", 0);
        assertTrue(paid().startsWith("cancel "));
        pay("gold_1", 3);
        assertTrue(paid().startsWith("fail "));
        // An unknown product, malformed JSON and, after restarting with an empty object, a product
        // list with nothing in it each fail with their own reason.
        fortumo.startPayment("{'productID':'gold_9'}");
        assertEquals("fail no corresponding fortumo serviceId gold_9", paid());
        fortumo.startPayment("{productID");
        assertEquals("fail purchase json error ", paid());
        start("{}");
        fortumo.startPayment("{'productID':'gold_1'}");
        assertEquals("fail no fortumo purchase gold_1", paid());
    }

    @Test
    public void restoreSkipsAForgedPurchase() throws Exception {
        start(LIST);
        // A kept purchase whose sig does not verify is expected to be skipped by restore, so no
        // payCallback is sent.
        prefs.edit().putString("fortumo_payment_code", "m1").putString("m1",
                "{'message_id':'m1','service_id':'s1','payment_code':'p1','user_id':'u','sig':'forged'}").commit();
        fortumo.restorePayment();
        assertTrue(calls("payCallback").isEmpty());
    }

    @Test
    public void finishedPaymentLeavesTheListAtStartMiddleAndEnd() throws Exception {
        start(LIST);
        prefs.edit().putString("fortumo_payment_code", "m1,m2,m3,m4").commit();
        // Each step removes one id and expects the list that is left: middle, start, end, and
        // finally the last id, which leaves an empty string.
        String[][] steps = {{"m2", "m1,m3,m4"}, {"m1", "m3,m4"}, {"m4", "m3"}, {"m3", ""}};
        for (String[] step : steps) {
            fortumo.finishPayment("p", step[0]);
            assertEquals(step[1], prefs.getString("fortumo_payment_code", null));
        }
    }
}
