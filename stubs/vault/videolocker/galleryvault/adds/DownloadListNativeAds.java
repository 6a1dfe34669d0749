package vault.videolocker.galleryvault.adds;

/**
 * Stand-in for the pool of native ads of the download list (the ad SDK is not served here). No ad
 * ever loads, so there is never a ready loader and listeners are never called.
 */
public class DownloadListNativeAds {

    private static DownloadListNativeAds instance;

    public static synchronized DownloadListNativeAds getInstance() {
        if (instance == null) {
            instance = new DownloadListNativeAds();
        }
        return instance;
    }

    /**
     * No ad will ever be reported, so the listener is not kept.
     */
    public void addListener(AppAbstractInterface<DownloadNativeAdLoader> listener) {
    }

    public void removeListener(AppAbstractInterface<DownloadNativeAdLoader> listener) {
    }

    /**
     * No ad is ever loaded: always null.
     */
    public DownloadNativeAdLoader getReadyLoader() {
        return null;
    }

    /**
     * Nothing to give back, as no loader is ever handed out.
     */
    public void consumeLoader(DownloadNativeAdLoader loader) {
    }

    /**
     * Nothing can be loaded; no listener is told of an ad.
     */
    public void loadAd() {
    }
}
