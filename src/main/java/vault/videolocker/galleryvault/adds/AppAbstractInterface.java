/*
 * Callback for load and close events of an AdInterface2 ad.
 */
package vault.videolocker.galleryvault.adds;

public interface AppAbstractInterface<T extends AdInterface2> {

    void onAdLoaded(T t);

    void onAdClosed(T t);
}
