// Stand-in for Google Play Billing, which is not rebuilt here: every purchase answers unpaid, on the
// main looper, unless a test has called setPaidForTests(true).
package billing;

import android.os.Handler;
import android.os.Looper;

public final class BillingStandIn {
    private static volatile boolean sPaid;

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private BillingStandIn() {
    }

    /** Only a test calls this. */
    public static void setPaidForTests(boolean paid) {
        sPaid = paid;
    }

    public static void purchase(PurchaseListener listener) {
        boolean paid = sPaid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(paid));
    }
}
