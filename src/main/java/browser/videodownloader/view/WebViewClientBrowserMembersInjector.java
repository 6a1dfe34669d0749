/*
 * Dagger members injector for WebViewClientBrowser: stores a DownloadManager provider and a
 * WebViewHelper provider and, on each injectMembers call, rejects a null client with
 * NullPointerException and sets both fields from a fresh get() of each.
 */
package browser.videodownloader.view;

import dagger.MembersInjector;

import defaults.downloader.DownloadManager;
import defaults.downloader.WebViewHelper;

import javax.inject.Provider;

/**
 * Fills the download manager and WebView helper fields of a WebViewClientBrowser.
 */
public final class WebViewClientBrowserMembersInjector implements MembersInjector<WebViewClientBrowser> {
    private final Provider<DownloadManager> downloadManagerProvider;
    private final Provider<WebViewHelper> webViewHelperProvider;

    public WebViewClientBrowserMembersInjector(
            Provider<DownloadManager> downloadManagerProvider,
            Provider<WebViewHelper> webViewHelperProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, on
        // injection.
        assert downloadManagerProvider != null;
        this.downloadManagerProvider = downloadManagerProvider;
        assert webViewHelperProvider != null;
        this.webViewHelperProvider = webViewHelperProvider;
    }

    /**
     * Static factory forwarding both providers to the constructor in the same order.
     */
    public static MembersInjector<WebViewClientBrowser> create(
            Provider<DownloadManager> downloadManagerProvider,
            Provider<WebViewHelper> webViewHelperProvider) {
        return new WebViewClientBrowserMembersInjector(downloadManagerProvider, webViewHelperProvider);
    }

    @Override
    public void injectMembers(WebViewClientBrowser instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.downloadManager = downloadManagerProvider.get();
        // webViewHelper has to be set before WebViewBrowser calls applySettings, loadInput or
        // getHomeUrl, which read it through the client.
        instance.webViewHelper = webViewHelperProvider.get();
    }
}
