/*
 * Tests IAPGameBaseWrapper against a stubbed GameInterface. Each product name maps to a billing
 * index, and the stubbed answer decides the outcome. Results are read from the payCallback and
 * IAPBiData calls and from the GameInterface log, and the exit dialog is checked to finish the
 * game.
 */
package com.mibetix.jellyblast;

import static com.mibetix.jellyblast.AppActivityTest.logs;
import static com.mibetix.jellyblast.Payments.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;

import cn.cmgame.billing.api.GameInterface;

import com.mibetix.purchase.IAPGameBaseWrapper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(FlavorTestRunner.class)
@FlavorTestRunner.Flavor("com.mibetix.jelly.gamebase")
public class GameBasePaymentTest {

    private IAPGameBaseWrapper start() throws Exception {
        Payments.start(IAPGameBaseWrapper.class);
        IAPGameBaseWrapper gameBase = IAPGameBaseWrapper.newInstance();
        gameBase.initPayment();
        return gameBase;
    }

    @Test
    public void productsAreBilledByTheirIndexes() throws Exception {
        IAPGameBaseWrapper gameBase = start();
        String[] products = {"FewGoldGem", "LotsGoldGem", "FewGoldGem", "Sword"};
        // Answers 1 to 4 pair with the four purchases: 1 is a success, 2 an unpaid failure whose
        // receipt is 2, and 3 a cancel. Answer 4 goes unused, because Sword has no index and fails
        // without billing.
        for (int answer = 1; answer <= 4; answer++) {
            GameInterface.setAnswer(answer);
            gameBase.startPayment(products[answer - 1]);
            idle();
        }
        List<JSONObject> pays = calls("payCallback");
        List<String> billings = logs("GameInterface");
        // Entry 0 of the log precedes the billings, so the three billings sit at indexes 1 to 3,
        // each with its product's index and order id.
        assertEquals("doBilling 001 " + pays.get(0).getString("orderID"), billings.get(1));
        assertTrue(billings.get(2).startsWith("doBilling 002 ") && !billings.get(2).equals(billings.get(3)));
        // Four entries, not five, show that Sword never reached doBilling.
        assertEquals(4, billings.size());
        assertEquals("success  FewGoldGem", paid(pays.get(0)));
        assertEquals("fail unpaid LotsGoldGem", paid(pays.get(1)));
        assertEquals("2", pays.get(1).getString("receipt"));
        assertEquals("cancel  FewGoldGem", paid(pays.get(2)));
        // a product without a billing index
        assertEquals("fail item not found ", paid(pays.get(3)));
        assertEquals(List.of("start FewGoldGem", "success FewGoldGem", "start LotsGoldGem", "fail LotsGoldGem",
                "start FewGoldGem", "cancel FewGoldGem", "fail Sword"), bi());
        // The BI data records payChannel 4 for this wrapper.
        assertEquals("4", calls("IAPBiData").get(0).getString("payChannel"));
    }

    @Test
    public void exitMoreGamesAndMusicReachTheSdk() throws Exception {
        IAPGameBaseWrapper gameBase = start();
        gameBase.moreGame();
        assertTrue(logs("GameInterface").contains("viewMoreGames"));
        GameInterface.setMusicEnabled(false);
        assertFalse(gameBase.isMusicEnabled());
        GameInterface.setMusicEnabled(true);
        assertTrue(gameBase.isMusicEnabled());
        gameBase.exitGame();
        // Pressing the exit dialog's positive button, then idling, leaves the game activity
        // finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppActivity.getInstance().isFinishing());
    }
}
