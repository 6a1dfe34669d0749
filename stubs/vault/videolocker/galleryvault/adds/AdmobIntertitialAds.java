package vault.videolocker.galleryvault.adds;

import android.content.Context;

/**
 * Stand-in for the AdMob interstitial manager (the SDK is not served here): loads always fail
 * and nothing is ever shown.
 */
public class AdmobIntertitialAds {

    private static final AdmobIntertitialAds INSTANCE = new AdmobIntertitialAds();

    public static AdmobIntertitialAds create() {
        return INSTANCE;
    }

    /**
     * Starts loading an interstitial; the returned loader reports errorAd to the callback.
     */
    public IntertitialAdmobAdLoader load(Context context, IntertitialAdmobAdLoader.IntertialAdmobInterface callback) {
        IntertitialAdmobAdLoader loader = new IntertitialAdmobAdLoader(callback);
        loader.load();
        return loader;
    }

    /**
     * No ad is ever loaded, so this shows nothing and returns false.
     */
    public boolean showIfLoaded() {
        return false;
    }
}
