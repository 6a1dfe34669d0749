/*
 * Receives WebView download requests and sends each non-empty URL either to a separate downloader
 * screen or to the shared DownloadQueue. When a WebView is attached, the queue also gets the
 * page's URL and title. Dependencies are injected from the app component in the constructor,
 * before any callback can arrive.
 */
package defaults.downloader.download;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import browser.videodownloader.activity.FeatureFlags;
import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.five.activity.BrowserDownloaderActivity;

import defaults.downloader.BrowserSettings;
import defaults.downloader.DownloadRepository;

import javax.inject.Inject;

public class WebViewDownloadListener implements DownloadListener {
    @Inject
    public BrowserSettings settingsStore;
    @Inject
    public DownloadRepository downloadRepository;
    private final Activity activity;
    private WebView webView;

    public WebViewDownloadListener(Activity activity, WebView webView) {
        // Injection runs first, so settingsStore and downloadRepository are set from construction
        // onward.
        BrowserApp.getAppComponent().inject(this);
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // TextUtils.isEmpty treats null as empty, so a null or empty URL is ignored.
        if (!TextUtils.isEmpty(url)) {
            // With the flag on, only the URL is forwarded, as the url extra, and the queue is
            // skipped.
            if (FeatureFlags.useDownloaderActivity) {
                Intent intent = new Intent(activity, BrowserDownloaderActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                return;
            }
            // Without a WebView, empty strings are passed as the page URL and title.
            if (webView == null) {
                DownloadQueue.getInstance().startDownload(activity, url, "", "");
            } else {
                DownloadQueue.getInstance().startDownload(activity, url, webView.getUrl(), webView.getTitle());
            }
        }
    }

}
