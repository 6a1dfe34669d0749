package browser.videodownloader.view;

import android.webkit.WebViewClient;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.DownloadManager;
import defaults.downloader.WebViewHelper;

import javax.inject.Inject;

/**
 * The WebViewClient of a browser tab. The constructor injects its fields through the app component
 * (see WebViewClientBrowserMembersInjector).
 */
public class WebViewClientBrowser extends WebViewClient {
    @Inject
    DownloadManager downloadManager;
    @Inject
    WebViewHelper webViewHelper;

    public WebViewClientBrowser() {
        BrowserApp.getAppComponent().inject(this);
    }
}
