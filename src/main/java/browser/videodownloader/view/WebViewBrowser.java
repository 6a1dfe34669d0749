/*
 * A browser tab's WebView that wires itself to the browser screen. Construction only injects the
 * four fields; setUp must then be called once before applySettings, loadInput or getHomeUrl,
 * because those three reach the WebView helper through the client that setUp creates and throw
 * NullPointerException before it exists. setUp also installs the chrome client, the download
 * listener and a long-press handler that opens bookmarkMenu's image or link menus.
 */
package browser.videodownloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.app.BrowserApp;

import defaults.downloader.BookmarkMenu;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.BrowserSettings;
import defaults.downloader.DownloadManager;
import defaults.downloader.download.WebViewDownloadListener;

import javax.inject.Inject;

/**
 * The WebView of one browser tab. Both constructors inject its fields through the app component
 * (see WebViewBrowserMembersInjector).
 */
public class WebViewBrowser extends WebView {
    @Inject
    BrowserSettings settings;
    @Inject
    BookmarkRepository bookmarkRepository;
    @Inject
    BookmarkMenu bookmarkMenu;
    @Inject
    DownloadManager downloadManager;

    private WebViewClientBrowser client;

    public WebViewBrowser(Context context) {
        super(context);
        BrowserApp.getAppComponent().inject(this);
    }

    public WebViewBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        BrowserApp.getAppComponent().inject(this);
    }

    /**
     * Joins the tab to its browser screen: page and chrome callbacks, downloads, long-press menus
     * and the browser settings.
     */
    public void setUp(final BrowserActivity host) {
        // Kept in a field because its injected webViewHelper serves settings, input parsing and
        // the home page for this tab.
        client = new WebViewClientBrowser(host);
        setWebViewClient(client);
        setWebChromeClient(new WebChromeClientBrowser(host));
        setDownloadListener(new WebViewDownloadListener(host, this));
        // Runs after the client exists, since applySettings reads client.webViewHelper.
        applySettings();
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                HitTestResult result = getHitTestResult();
                // With nothing under the finger (no hit result or no URL) the long press is left
                // to the WebView's default handling.
                String extra = result == null ? null : result.getExtra();
                if (extra == null) {
                    return false;
                }
                int type = result.getType();
                // Images, including images inside links, get the image menu with the page title;
                // plain links get the URL menu; other types fall through.
                if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    bookmarkMenu.showWebViewMenu(host, host, extra, getTitle(), WebViewBrowser.this);
                    return true;
                }
                if (type == HitTestResult.SRC_ANCHOR_TYPE) {
                    bookmarkMenu.showUrlMenu(host, host, extra);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Applies the stored user-agent choice and other settings; the page is not reloaded.
     */
    public void applySettings() {
        client.webViewHelper.applySettings(this);
    }

    /**
     * Loads what was typed in the address bar: a URL, or a search for the text.
     */
    public void loadInput(String input) {
        loadUrl(client.webViewHelper.toUrl(input));
    }

    public String getHomeUrl() {
        return client.webViewHelper.homeUrl();
    }
}
