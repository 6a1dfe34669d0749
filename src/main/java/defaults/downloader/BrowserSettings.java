/*
 * A typed wrapper around one SharedPreferences file. Every getter reads the stored value or a
 * fixed default. Every setter writes through apply(), which updates the in-memory values at once
 * and writes to disk in the background. Apart from the preferences object nothing is cached here,
 * so separate instances on the same file see each other's writes.
 */
package defaults.downloader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The browser's settings, kept in their own preferences file. Setters save at once.
 */
public class BrowserSettings {
    /**
     * The file name and keys are the stored format; renaming one makes existing values
     * unreachable, and the default is returned instead.
     */
    private static final String PREFS_NAME = "browser_settings";
    private static final String KEY_COOKIES = "cookies";
    private static final String KEY_USER_AGENT = "userAgentChoice";
    private static final String KEY_FEATURE_FLAG = "featureFlag";
    private static final String KEY_HOME_PAGE = "homePage";
    private static final String KEY_SEARCH_ENGINE = "searchEngine";
    private static final String KEY_CUSTOM_SEARCH = "customSearchUrl";
    private static final String KEY_AD_BLOCK = "adBlock";
    private static final String KEY_SAVE_PASSWORD = "savePassword";

    private final SharedPreferences preferences;

    public BrowserSettings(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getCookiesEnabled() {
        // Cookies default to on when nothing is stored.
        return preferences.getBoolean(KEY_COOKIES, true);
    }

    /**
     * 1 is the default (mobile) user agent, 2 the desktop one.
     */
    public int getUserAgentChoice() {
        // Any other stored int is returned as it is; no range check is done here.
        return preferences.getInt(KEY_USER_AGENT, 1);
    }

    public boolean isFeatureFlagEnabled() {
        return preferences.getBoolean(KEY_FEATURE_FLAG, false);
    }

    /**
     * "about:home", "about:blank", "about:bookmarks" or a page URL.
     */
    public String getHomePage() {
        return preferences.getString(KEY_HOME_PAGE, "about:home");
    }

    public void setHomePage(String homePage) {
        preferences.edit().putString(KEY_HOME_PAGE, homePage).apply();
    }

    /**
     * Index into the settings screen's engine list: 0 the custom URL, 1 Google (default) and so on.
     */
    public int getSearchEngineIndex() {
        // The stored index is not checked; an index past the end of the list is returned
        // unchanged.
        return preferences.getInt(KEY_SEARCH_ENGINE, 1);
    }

    public void setSearchEngineIndex(int index) {
        preferences.edit().putInt(KEY_SEARCH_ENGINE, index).apply();
    }

    /**
     * Search URL used with index 0; the query is appended to it.
     */
    public String getCustomSearchEngine() {
        // The default ends in "q=", so appending a query such as "cats" gives a complete search
        // URL ending in "q=cats".
        return preferences.getString(KEY_CUSTOM_SEARCH, "https://www.google.com/search?q=");
    }

    public void setCustomSearchEngine(String url) {
        preferences.edit().putString(KEY_CUSTOM_SEARCH, url).apply();
    }

    public boolean isAdBlockEnabled() {
        return preferences.getBoolean(KEY_AD_BLOCK, false);
    }

    public void setAdBlockEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_AD_BLOCK, enabled).apply();
    }

    public boolean isSavePassword() {
        // Saving passwords defaults to on when nothing is stored.
        return preferences.getBoolean(KEY_SAVE_PASSWORD, true);
    }

    public void setSavePassword(boolean savePassword) {
        preferences.edit().putBoolean(KEY_SAVE_PASSWORD, savePassword).apply();
    }

    public void setUserAgentChoice(int choice) {
        preferences.edit().putInt(KEY_USER_AGENT, choice).apply();
    }

    public void setCookiesEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_COOKIES, enabled).apply();
    }
}
