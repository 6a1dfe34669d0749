/*
 * Reads the privacy policy display mode from the "server_config" preferences file.
 */
package defaults.filehider;

import android.content.Context;

/**
 * Settings that a server configuration can set, kept in their own preferences file.
 */
public class ServerConfigSharedPrefrence {

    private static final String PREFS_NAME = "server_config";

    /**
     * How the privacy policy is shown: 1 = PolicyHelper's dialog, anything else (default 0) =
     * the policy web page.
     */
    public static int getPolicyMode(Context context) {
        // Each call reopens the preferences by name; a missing key gives 0, so the web page is the
        // default.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("policyMode", 0);
    }
}
