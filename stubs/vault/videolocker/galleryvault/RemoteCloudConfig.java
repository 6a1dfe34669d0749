package vault.videolocker.galleryvault;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the remote config service (not served here, and no network): nothing is ever
 * fetched, so every key answers the default the caller gives, unless a test's own call to
 * setConfigValue has put a value in the place of a fetched one.
 */
public class RemoteCloudConfig {

    private static final Map<String, String> values = new HashMap<>();

    public static String getConfigValue(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    public static void setConfigValue(String key, String value) {
        values.put(key, value);
    }
}
