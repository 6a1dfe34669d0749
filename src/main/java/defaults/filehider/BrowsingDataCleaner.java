package defaults.filehider;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

/**
 * Clears the browser's stored WebView data. Both calls may run off the main thread.
 */
public class BrowsingDataCleaner {

    /**
     * Clears what the WebView keeps from visited pages: saved form data and HTTP auth logins.
     */
    @SuppressWarnings("deprecation")
    public static void clearHistory(Activity activity) {
        WebViewDatabase database = WebViewDatabase.getInstance(activity);
        database.clearFormData();
        database.clearHttpAuthUsernamePassword();
    }

    /**
     * Removes every cookie and writes the empty store to disk.
     */
    public static void clearCookies(Activity activity) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
