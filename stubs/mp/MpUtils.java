// Stand-in for Fortumo's payment SDK (mp.MpUtils): a payment stays unpaid unless a test or run's own
// call sets what the service answers (billing status 2: billed, at the price it names).
package mp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class MpUtils {
    private static final String TAG = "MpUtils";
    private static final String USER_ID = newId();
    private static int sStatus = 3;
    private static String sPrice = null;
    private static String sCurrency = null;

    public interface PaymentListener {
        void onPaymentResult(Bundle result);
    }

    // set-up for tests and runs: the billing status payments end with, and the price billed
    public static void setAnswer(int billingStatus, String price, String currency) {
        sStatus = billingStatus;
        sPrice = price;
        sCurrency = currency;
    }

    public static void enablePaymentBroadcast(Context context, String permission) {
        Log.d(TAG, "enablePaymentBroadcast " + permission);
    }

    public static void pay(Context context, final String serviceId, final String inAppSecret,
                           final String productName, final PaymentListener listener) {
        Log.d(TAG, "pay " + serviceId + " " + productName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                int status = inAppSecret.isEmpty() ? 3 : sStatus;
                Bundle result = new Bundle();
                result.putInt("billing_status", status);
                result.putString("service_id", serviceId);
                result.putString("product_name", productName);
                result.putString("user_id", USER_ID);
                if (status == 2) {
                    result.putString("message_id", newId());
                    result.putString("payment_code", newId());
                    result.putString("price_amount", sPrice);
                    result.putString("price_currency", sCurrency);
                }
                listener.onPaymentResult(result);
            }
        });
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
