package browser.videodownloader.activity;

import android.app.Application;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.BrowserSettings;

import javax.inject.Inject;

/**
 * Browser switches. The host the browser view reaches through BrowserWebViewCallbacks.getHost();
 * a plain new injects its fields through the app component (see FeatureFlagsMembersInjector).
 */
public class FeatureFlags {
    /**
     * When true, a WebView download opens BrowserDownloaderActivity with the url instead of going
     * to the download queue (WebViewDownloadListener). Off unless something switches it on.
     */
    public static boolean useDownloaderActivity;

    @Inject
    BrowserSettings settings;
    @Inject
    Application application;

    public FeatureFlags() {
        BrowserApp.getAppComponent().inject(this);
    }
}
