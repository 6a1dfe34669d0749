package browser.videodownloader.view;

import android.webkit.WebChromeClient;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.AppBootstrap;

import javax.inject.Inject;

/**
 * The WebChromeClient of a browser tab. The constructor injects its field through the app
 * component (see WebChromeClientBrowserMembersInjector).
 */
public class WebChromeClientBrowser extends WebChromeClient {
    @Inject
    AppBootstrap appBootstrap;

    public WebChromeClientBrowser() {
        BrowserApp.getAppComponent().inject(this);
    }
}
