/*
 * Shows the remove-ads state and a buy button, asking BillingManager twice: once on open to
 * restore an earlier purchase, and again when the button is tapped to start a purchase. Both
 * answers go through showState, which stores the preference on success and switches the status
 * text and button visibility. Until the first answer arrives, the page shows the layout's own
 * initial state.
 */
package vault.videolocker.galleryvault.purchase;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import defaults.LogEvents;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.MessageHelper;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.AppActivity;

/**
 * The remove-ads purchase page. A bought product is stored as the "adRemoved" preference, which
 * the splash, the folder list and the download list read to leave their ads out.
 */
public class PremiumUpgradeActivitys extends AppActivity implements View.OnClickListener {

    /**
     * Implemented by hosts that show ads; it has no methods of its own.
     */
    public interface AdLoadListener {
    }

    /**
     * Hears the billing answer: adRemoved is true when the remove-ads product is owned.
     */
    public interface UpgradeCallback {
        void onUpgradeResult(boolean adRemoved);
    }

    private TextView statusView;
    private View upgradeButton;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_premium_upgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // The theme must supply an action bar here, or getSupportActionBar gives null.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setTitle(R.string.remove_ad);
        statusView = (TextView) findViewById(R.id.premium_status);
        upgradeButton = findViewById(R.id.btn_upgrade);
        upgradeButton.setOnClickListener(this);
        // A purchase made earlier (or on another device) is restored when the page opens.
        BillingManager.queryPurchase(new UpgradeCallback() {
            @Override
            public void onUpgradeResult(boolean adRemoved) {
                showState(adRemoved);
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Premium";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upgrade) {
            // Logged before billing starts, so the event counts attempts, not completed purchases.
            LogEvents.logTypedEvent("Premium", "click upgrade");
            BillingManager.launchPurchase(this, new UpgradeCallback() {
                @Override
                public void onUpgradeResult(boolean adRemoved) {
                    // The billing answer can arrive after the user has left the page; then no
                    // toast is shown and the views are not touched.
                    if (isFinishing()) {
                        return;
                    }
                    if (adRemoved) {
                        MessageHelper.showToast(R.string.remove_ad_success);
                    } else {
                        MessageHelper.showToast(R.string.remove_ad_failed);
                    }
                    // A failed or cancelled purchase still refreshes the views, showing the
                    // description and keeping the button visible.
                    showState(adRemoved);
                }
            });
        }
    }

    /**
     * Only a bought product sets the flag; an unpaid answer leaves it as it is.
     */
    private void showState(boolean adRemoved) {
        if (adRemoved) {
            DefaultSharedPreferences.setBoolean("adRemoved", true);
        }
        // Text and button always follow the latest answer, even when the stored flag stays true
        // from an earlier purchase.
        statusView.setText(adRemoved ? R.string.remove_ad_done : R.string.remove_ad_desc);
        upgradeButton.setVisibility(adRemoved ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
