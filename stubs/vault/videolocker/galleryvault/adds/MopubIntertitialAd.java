package vault.videolocker.galleryvault.adds;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MoPub interstitial manager (the SDK is retired and not served here). No ad
 * ever loads. A load ends with each registered callback's onAdLoaded, handed a loader whose
 * isLoaded() is false; AppAbstractInterface has no failure callback, and the splash goes on to
 * the PIN screen from onAdLoaded.
 */
public class MopubIntertitialAd {

    private static final MopubIntertitialAd INSTANCE = new MopubIntertitialAd();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AppAbstractInterface<MopubInterstitialAdLoader>> callbacks = new ArrayList<>();

    public static MopubIntertitialAd createInstance2() {
        return INSTANCE;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is loaded, so nothing is shown: returns false and does not run onClosed.
     */
    public boolean showAd(Runnable onClosed) {
        return false;
    }

    public boolean showIfLoaded() {
        return false;
    }

    public void addCallback(AppAbstractInterface<MopubInterstitialAdLoader> callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(AppAbstractInterface<MopubInterstitialAdLoader> callback) {
        callbacks.remove(callback);
    }

    /**
     * Loads, which fails, and posts the end of the load to the callbacks registered when it
     * arrives on the main thread.
     */
    public void loadAd() {
        final MopubInterstitialAdLoader loader = new MopubInterstitialAdLoader();
        loader.startLoadAd();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AppAbstractInterface<MopubInterstitialAdLoader> callback : new ArrayList<>(callbacks)) {
                    callback.onAdLoaded(loader);
                }
            }
        });
    }
}
