package vault.videolocker.galleryvault;

/**
 * Stand-in for the remote config service (not served here, and no network): every key answers
 * the default the caller gives.
 */
public class RemoteCloudConfig {

    public static String getConfigValue(String key, String defaultValue) {
        return defaultValue;
    }
}
