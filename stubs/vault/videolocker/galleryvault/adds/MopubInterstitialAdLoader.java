package vault.videolocker.galleryvault.adds;

import android.app.Activity;

/**
 * Stand-in for a MoPub interstitial (the SDK is retired and not served here). It never holds an
 * ad: a load ends at once with nothing loaded.
 */
public class MopubInterstitialAdLoader implements AdInterface2 {

    /**
     * There is no SDK to initialise.
     */
    public static void Initilize(Activity activity) {
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    /**
     * Nothing can be loaded; isLoaded() stays false.
     */
    @Override
    public void startLoadAd() {
    }

    @Override
    public boolean destroyad() {
        return true;
    }
}
