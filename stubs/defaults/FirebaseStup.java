package defaults;

/**
 * Stand-in for Firebase Analytics and Remote Config (not served here): events are dropped and
 * remote flags answer their defaults.
 */
public class FirebaseStup {

    /**
     * Remote flag choosing MoPub (true) or AdMob (false) for the splash ad; answers its default,
     * false.
     */
    public static boolean splashUseMoPub(String key) {
        return false;
    }

    /**
     * Analytics: does nothing.
     */
    public static void content_type_logEvent(String key, String value) {
    }

    /**
     * Analytics: does nothing.
     */
    public static void normal_type_logevent(String message) {
    }

    /**
     * Analytics (downloader screens): does nothing.
     */
    public static void downloader_content_type_logEvent(String key, String screenClass) {
    }
}
