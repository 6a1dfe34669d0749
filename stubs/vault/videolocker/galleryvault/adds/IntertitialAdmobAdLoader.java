package vault.videolocker.galleryvault.adds;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an AdMob interstitial (the SDK is not served here). No ad ever loads: each load
 * reports errorAd(ERROR_CODE_NO_FILL) on the main thread to the callback set at that time.
 */
public class IntertitialAdmobAdLoader {

    /**
     * AdMob's "no fill" error code: the request worked but there was no ad.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    public interface IntertialAdmobInterface {
        void openAd();

        void closeAd();

        void errorAd(int code);

        void showAd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IntertialAdmobInterface callback;

    IntertitialAdmobAdLoader(IntertialAdmobInterface callback) {
        this.callback = callback;
    }

    /**
     * Starts a load, which fails: errorAd is posted to the main thread.
     */
    void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.errorAd(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean AdLoaded() {
        return false;
    }

    /**
     * Nothing is loaded, so nothing is shown.
     */
    public void showAd() {
    }

    /**
     * null detaches the caller; a pending failure then reaches nobody.
     */
    public void setCallback(IntertialAdmobInterface callback) {
        this.callback = callback;
    }
}
