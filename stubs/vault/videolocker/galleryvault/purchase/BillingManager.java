package vault.videolocker.galleryvault.purchase;

import android.app.Activity;

/**
 * Stand-in for the store's billing service (Google Play Billing, not to be had here): the
 * remove-ads product is never bought. Queries and purchases answer unpaid; only a test's own
 * call to setPaidForTest marks it bought.
 */
public class BillingManager {

    private static boolean paid;

    /**
     * Answers whether the remove-ads product is owned.
     */
    public static void queryPurchase(PremiumUpgradeActivitys.UpgradeCallback callback) {
        callback.onUpgradeResult(paid);
    }

    /**
     * Runs the purchase of the remove-ads product; with no store the purchase does not go
     * through, and the callback hears unpaid.
     */
    public static void launchPurchase(Activity activity, PremiumUpgradeActivitys.UpgradeCallback callback) {
        callback.onUpgradeResult(paid);
    }

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }
}
