package vault.videolocker.galleryvault.adds;

/**
 * Stand-in for the ad settings that a remote configuration would supply: plain defaults.
 */
public class AdsManager {

    private static final AdsManager INSTANCE = new AdsManager();

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    /**
     * How long the splash waits for an ad before going on: 3 s.
     */
    public long getSplashDelay() {
        return 3000L;
    }

    /**
     * Least time between two splash ads: 30 minutes.
     */
    public long getAdIntervalMillis() {
        return 30 * 60 * 1000L;
    }
}
