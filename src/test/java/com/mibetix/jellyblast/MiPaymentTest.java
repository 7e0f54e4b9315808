/*
 * Drives IAPMiWrapper from a fresh start with a stubbed MiCommplatform account and pay answer,
 * then reads back what reached the game: each payCallback as result, reason and product, the SDK's
 * own log line, and the BI steps. Logins and pay answers land only when the main looper is idled,
 * so the tests alternate wrapper calls with idle(). Callbacks pile up within a test, so paid()
 * reads the newest one.
 */
package com.mibetix.jellyblast;

import static com.mibetix.jellyblast.AppActivityTest.logs;
import static com.mibetix.jellyblast.Payments.*;
import static org.junit.Assert.*;

import com.mibetix.purchase.IAPMiWrapper;
import com.mibetix.purchase.IAPWechatWrapper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.wxwap.HyWxWapPay;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FlavorTestRunner.class)
@FlavorTestRunner.Flavor("com.mibetix.jelly.xiaomi")
public class MiPaymentTest {
    private static final String FEW = "{'productID':'FewGoldGem','price':6}";

    // a new user with this Mi account on the device (or none)
    private IAPMiWrapper start(MiAccountInfo account, int payAnswer) throws Exception {
        MiCommplatform.setUp(account, payAnswer);
        // Clears the wrapper's static _wrapper before the activity is built, so no wrapper from an
        // earlier start is reused.
        Payments.start(IAPMiWrapper.class);
        return IAPMiWrapper.newInstance();
    }

    // logs in as the game does, then buys FewGoldGem
    private String pay(int payAnswer) throws Exception {
        IAPMiWrapper mi = start(new MiAccountInfo(7, "jelly"), payAnswer);
        mi.initPayment();
        // The login answer is handled only once the main looper runs; paying before that gives the
        // not-initialized cancel checked below.
        idle();
        mi.startPayment(FEW);
        idle();
        return paid();
    }

    @Test
    public void loggedInUserPaysThroughMi() throws Exception {
        assertEquals("success 0 FewGoldGem", pay(0));
        String order = calls("payCallback").get(0).getString("orderID");
        // The order id told to the game is the one handed to miUniPay, so the two can be matched.
        assertEquals("miUniPay " + order + " amount=6 0|0|0|FewGoldGem", logs("MiCommplatform").get(0));
        assertEquals(List.of("start FewGoldGem", "success FewGoldGem"), bi());
    }

    @Test
    public void payCodesEndAsTheGameIsTold() throws Exception {
        // Both -18004 and -12 become a cancel with an empty reason, hence the double space; -18003
        // fails with its own code as the reason.
        assertEquals("cancel  FewGoldGem", pay(-18004));
        assertEquals("cancel  FewGoldGem", pay(-12));
        assertEquals("fail 您还没有登陆，请先登陆小米账户 FewGoldGem", pay(-102));
        assertEquals("fail -18003 FewGoldGem", pay(-18003));
        // still paying: a BI step, nothing told to the game
        pay(-18006);
        // Five payments but four callbacks: -18006 only added a purchasing BI step.
        assertEquals(4, calls("payCallback").size());
        assertEquals("purchasing FewGoldGem", bi().get(bi().size() - 1));
    }

    @Test
    public void beforeLoginPaymentIsCancelledWhileLoggingInElseInitError() throws Exception {
        IAPMiWrapper mi = start(new MiAccountInfo(7, "jelly"), 0);
        mi.startPayment(FEW);
        assertEquals("cancel payment not initialized FewGoldGem", paid());
        idle();
        assertTrue(mi.getInited());
        // no Mi account on the device: the login fails at once
        mi = start(null, 0);
        mi.startPayment(FEW);
        assertEquals("initError payment not initialized FewGoldGem", paid());
        assertTrue(logs("IAPMiWrapper").contains("登陆失败"));
        assertFalse(mi.getInited());
    }

    @Test
    public void weixinWapPayChargesInFen() throws Exception {
        IAPMiWrapper mi = start(null, 0);
        for (int answer : new int[] {0, 703, 704}) {
            HyWxWapPay.setAnswer(answer);
            // The payType sends the payment to HyWxWapPay with no one logged in, and price 30 is
            // charged as fee=3000, that is 30 × 100.
            mi.startPayment("{'productID':'LotsGoldGem','price':30,'payType':'" + IAPWechatWrapper.PLATFORM + "'}");
            idle();
        }
        List<JSONObject> pays = calls("payCallback");
        String order = pays.get(0).getString("orderID");
        assertEquals("pay " + order + " fee=3000 0|0|0|LotsGoldGem", logs("HyWxWapPay").get(0));
        // Here success carries the order id as its reason; 703 ends in a cancel and 704 in a fail
        // with its code and text.
        assertEquals("success " + order + " LotsGoldGem", paid(pays.get(0)));
        assertEquals("cancel  LotsGoldGem", paid(pays.get(1)));
        assertEquals("fail 704:unpaid LotsGoldGem", paid(pays.get(2)));
    }

    @Test
    public void exitOffMiuiExitsTheGame() throws Exception {
        start(null, 0).exitGame();
        assertTrue(AppActivity.getInstance().isFinishing());
    }
}
