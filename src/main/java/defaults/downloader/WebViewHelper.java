/*
 * Turns address-bar text into a loadable address and configures WebViews from BrowserSettings.
 * Settings are read fresh on every call, so a change applies to the next input or tab. toUrl
 * decides between a direct load and a search. searchUrl picks the engine by index, with a custom
 * fallback. homeUrl and applySettings serve new tabs.
 */
package defaults.downloader;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

/**
 * App-wide WebView helper, built once by WebViewHelperFactory with the application and the
 * browser settings: it turns what was typed in the address bar into a URL and applies the
 * settings to a tab's WebView.
 */
public class WebViewHelper {
    /**
     * Desktop user agent, used when the user-agent choice is 2.
     */
    public static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    /**
     * Search URLs by BrowserSettings.getSearchEngineIndex(), in the order of the settings list;
     * index 0 is the custom URL.
     */
    private static final String[] SEARCH_URLS = {null,
            "https://www.google.com/search?q=",
            "https://www.ask.com/web?q=",
            "https://www.bing.com/search?q=",
            "https://search.yahoo.com/search?p=",
            "https://startpage.com/do/search?query=",
            "https://startpage.com/do/m/mobilesearch?query=",
            "https://duckduckgo.com/?q=",
            "https://duckduckgo.com/lite/?q=",
            "https://www.baidu.com/s?wd=",
            "https://yandex.ru/yandsearch?text="};

    private final BrowserSettings settings;

    public WebViewHelper(Application application, BrowserSettings settings) {
        this.settings = settings;
    }

    /**
     * A URL as typed (with or without scheme) is loaded as such; anything else is searched with
     * the chosen search engine.
     */
    public String toUrl(String input) {
        // Empty or blank input opens a blank page instead of searching for nothing.
        String text = input.trim();
        if (text.isEmpty()) {
            return "about:blank";
        }
        if (!text.contains(" ")) {
            String scheme = Uri.parse(text).getScheme();
            if (scheme != null && (text.startsWith(scheme + "://") || scheme.equals("about") || scheme.equals("javascript"))) {
                return text;
            }
            String host = text.split("[/?#]", 2)[0];
            if (host.contains(".") || host.toLowerCase(Locale.ENGLISH).startsWith("localhost")) {
                return "http://" + text;
            }
        }
        // Text with a space, or a single word with no dot such as "cats", is searched; Uri.encode
        // turns "hello world" into "hello%20world".
        return searchUrl() + Uri.encode(text);
    }

    private String searchUrl() {
        int index = settings.getSearchEngineIndex();
        // Index 0, or any value outside the table, uses the custom engine URL; when that is empty
        // it falls back to the first built-in entry.
        if (index <= 0 || index >= SEARCH_URLS.length) {
            String custom = settings.getCustomSearchEngine();
            return TextUtils.isEmpty(custom) ? SEARCH_URLS[1] : custom;
        }
        return SEARCH_URLS[index];
    }

    /**
     * The page a new tab opens: the home page when it is a page address, else a blank page.
     */
    public String homeUrl() {
        String home = settings.getHomePage();
        // Any "about:" home page, e.g. "about:home", becomes a plain blank page.
        return home.startsWith("about:") ? "about:blank" : home;
    }

    @SuppressWarnings("deprecation")
    public void applySettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // With multiple windows off, links that ask for a new window load in this same WebView.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSaveFormData(settings.isSavePassword());
        boolean desktop = settings.getUserAgentChoice() == 2;
        // null restores the WebView's own default agent; wide viewport with overview mode makes a
        // desktop page lay out at full width and start zoomed out.
        webSettings.setUserAgentString(desktop ? DESKTOP_USER_AGENT : null);
        webSettings.setUseWideViewPort(desktop);
        webSettings.setLoadWithOverviewMode(desktop);
    }
}
