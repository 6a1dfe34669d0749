/*
 * Page-level WebViewClient for a tab: reports page start and finish to the BrowserActivity, keeps
 * schemes a WebView can show inside the tab, and sends the rest to an external ACTION_VIEW intent.
 * Its webViewHelper field is read by WebViewBrowser for settings, typed input and the home URL.
 */
package browser.videodownloader.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.app.BrowserApp;

import defaults.downloader.DownloadManager;
import defaults.downloader.WebViewHelper;

import javax.inject.Inject;

/**
 * The WebViewClient of a browser tab: tells its browser screen when a page starts and finishes.
 * The constructor injects its fields through the app component (see
 * WebViewClientBrowserMembersInjector).
 */
public class WebViewClientBrowser extends WebViewClient {
    @Inject
    DownloadManager downloadManager;
    @Inject
    WebViewHelper webViewHelper;

    private final BrowserActivity host;

    public WebViewClientBrowser(BrowserActivity host) {
        BrowserApp.getAppComponent().inject(this);
        this.host = host;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        host.onPageStarted((WebViewBrowser) view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        host.onPageFinished((WebViewBrowser) view, url);
    }

    /**
     * Web pages stay in the tab; other schemes (mail, market, intent...) go to the app that
     * handles them.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL with no scheme, e.g. a relative path, gives null and is left to the WebView.
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        try {
            // Failures such as no app for the scheme are only logged; true is still returned, so
            // the tab stays on its page.
            host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
