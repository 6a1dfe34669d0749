package vault.videolocker.galleryvault.adds;

import android.view.View;

/**
 * Stand-in for the native ad shown in the download list (the ad SDK is not served here). It never
 * holds an ad: a load ends at once with nothing loaded and no ad view.
 */
public class DownloadNativeAdLoader implements AdInterface2 {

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

    /**
     * There is never an ad view.
     */
    public View getAdView() {
        return null;
    }
}
