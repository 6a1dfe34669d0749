/*
 * Declares the load, show-state and destroy operations an ad object exposes.
 */
package vault.videolocker.galleryvault.adds;

public interface AdInterface2 {
    boolean isLoaded();

    boolean isShowing();

    void startLoadAd();

    boolean destroyad();
}
