// Stand-in for China Mobile's game billing SDK (GameInterface): a billing stays unpaid unless a test or
// run's own call sets the answer (1: paid, 3: cancelled, any other: the failure code).
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameInterface {
    private static final String TAG = "GameInterface";
    private static int sAnswer = 2;
    private static boolean sInitialized = false;
    private static boolean sMusicEnabled = true;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    // set-up for tests and runs: the answer to the billings that follow
    public static void setAnswer(int answer) {
        sAnswer = answer;
    }

    // set-up for tests and runs: the SDK's music setting (on by default)
    public static void setMusicEnabled(boolean enabled) {
        sMusicEnabled = enabled;
    }

    public static void initializeApp(Activity activity) {
        sInitialized = true;
        Log.d(TAG, "initializeApp");
    }

    public static void doBilling(Activity activity, boolean option1, boolean option2, final String billingIndex,
                                 String orderId, final IPayCallback callback) {
        Log.d(TAG, "doBilling " + billingIndex + " " + orderId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!sInitialized) {
                    callback.onResult(2, billingIndex, "not initialized");
                } else {
                    callback.onResult(sAnswer, billingIndex, sAnswer == 1 ? null : sAnswer == 3 ? "cancelled" : "unpaid");
                }
            }
        });
    }

    // asks the user to confirm leaving the game
    public static void exit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("Exit?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                }).show();
    }

    public static void viewMoreGames(Activity activity) {
        Log.d(TAG, "viewMoreGames");
    }

    // the SDK's music setting
    public static boolean isMusicEnabled() {
        return sMusicEnabled;
    }
}
