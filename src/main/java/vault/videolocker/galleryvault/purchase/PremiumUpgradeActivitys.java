package vault.videolocker.galleryvault.purchase;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The remove-ads purchase page. Its screen comes with the purchase job; the vault already names
 * its nested listener types.
 */
public class PremiumUpgradeActivitys extends AppCompatActivity {

    /**
     * Implemented by hosts that show ads; it has no methods of its own.
     */
    public interface AdLoadListener {
    }

    public interface UpgradeCallback {
    }
}
