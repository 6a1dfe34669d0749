/*
 * Drives the vault home's menu under Robolectric: rate us must show a dialog titled "Rate us", and
 * the remove-ads screen, opened from the intent the home records, must keep the upgrade button and
 * the ads after an unpaid purchase. A second test launches that screen twice, first unpaid, then
 * with BillingManager's paid flag set, to show the flag alone decides whether "adRemoved" is
 * stored. The paid flag is static, so the @After method puts it back for every test that follows.
 */
package vault.videolocker.galleryvault.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import defaults.filehider.DefaultSharedPreferences;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.VaultTestSupport;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;

/**
 * V13: rate us and the remove-ads page, from the vault home's menu. Without a store the purchase stays unpaid and the ads stay on; only
 * a bought product stores "adRemoved".
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumUpgradeActivitysTest {

    @After
    public void unpaid() {
        // The paid flag outlives a test, so without this reset the true set in the second test
        // would make later tests look paid.
        BillingManager.setPaidForTest(false);
    }

    @Test
    public void rateUsAndUnpaidPurchaseKeepsTheAds() throws Exception {
        // Storage is granted before the home opens, so the home can be reached at all.
        VaultTestSupport.grantStorage();
        FileExplorerActivity home = VaultTestSupport.openHome(null);
        VaultTestSupport.menu(home, R.id.rate_us);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Rate us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        VaultTestSupport.menu(home, R.id.remove_ad);
        // Under Robolectric, starting an activity only records its intent; the remove-ads screen
        // is built from that intent here.
        PremiumUpgradeActivitys activity = Robolectric.buildActivity(PremiumUpgradeActivitys.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View upgrade = activity.findViewById(R.id.btn_upgrade);
        upgrade.performClick();
        // Runs whatever the click posted to the main looper, so the toast and the flag are checked
        // after a result that may arrive later.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.remove_ad_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(DefaultSharedPreferences.getBoolean("adRemoved", false));
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        // back on the home, the remove-ads item is still offered
        home.invalidateOptionsMenu();
        VaultTestSupport.menu(home, R.id.remove_ad);
    }

    @Test
    public void onlyABoughtProductStoresAdRemoved() {
        DefaultSharedPreferences.setBoolean("adRemoved", false);
        Robolectric.setupActivity(PremiumUpgradeActivitys.class);
        // The default of true means this passes only while the stored false is still there; a
        // launch that removed the key would fail it.
        assertFalse(DefaultSharedPreferences.getBoolean("adRemoved", true));

        // The paid flag is switched before the second launch, so the activity must read it while
        // it is set up: the flag is stored, the button is gone and the status text changes, all
        // without a click.
        BillingManager.setPaidForTest(true);
        PremiumUpgradeActivitys activity = Robolectric.setupActivity(PremiumUpgradeActivitys.class);
        assertTrue(DefaultSharedPreferences.getBoolean("adRemoved", false));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_upgrade).getVisibility());
        assertEquals(activity.getString(R.string.remove_ad_done),
                ((TextView) activity.findViewById(R.id.premium_status)).getText().toString());
    }
}
