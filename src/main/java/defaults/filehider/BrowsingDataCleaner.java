/*
 * Two independent static methods wipe different WebView stores; neither depends on the other, so
 * callers may run either alone.
 */
package defaults.filehider;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import browser.videodownloader.app.BrowserApp;

/**
 * Clears the browser's stored WebView data. Both calls may run off the main thread.
 */
public class BrowsingDataCleaner {

    /**
     * Clears the browsing history (the app component's history database) and what the WebView
     * keeps from visited pages: saved form data and HTTP auth logins.
     */
    @SuppressWarnings("deprecation")
    public static void clearHistory(Activity activity) {
        WebViewDatabase database = WebViewDatabase.getInstance(activity);
        database.clearFormData();
        database.clearHttpAuthUsernamePassword();
        // The history itself lives in the app's own service, reached through the application
        // component rather than the WebView database.
        BrowserApp.getAppComponent().provideService().clearHistory();
    }

    /**
     * Removes every cookie and writes the empty store to disk.
     */
    public static void clearCookies(Activity activity) {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means the outcome of the removal is not reported.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
