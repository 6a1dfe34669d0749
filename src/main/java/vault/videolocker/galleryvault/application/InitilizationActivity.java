package vault.videolocker.galleryvault.application;

import android.app.Activity;

/**
 * Start-up initialisation of the ad and analytics SDKs, run from the splash.
 */
public class InitilizationActivity {

    /**
     * The ad and analytics services are stand-ins here (see stubs/): there is no SDK to start,
     * so this does nothing.
     */
    public static void addInitilize(Activity activity) {
    }
}
