/*
 * Forwards one tab's WebView chrome events to the BrowserActivity it was built for, adding no
 * logic of its own except filtering progress to the visible tab. The app component fills
 * appBootstrap during construction, before host is set.
 */
package browser.videodownloader.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.app.BrowserApp;

import defaults.downloader.AppBootstrap;

import javax.inject.Inject;

/**
 * The WebChromeClient of a browser tab: passes progress, titles, new windows, full-screen video
 * and file choosers to its browser screen. The constructor injects its field through the app
 * component (see WebChromeClientBrowserMembersInjector).
 */
public class WebChromeClientBrowser extends WebChromeClient {
    @Inject
    AppBootstrap appBootstrap;

    private final BrowserActivity host;

    public WebChromeClientBrowser(BrowserActivity host) {
        BrowserApp.getAppComponent().inject(this);
        this.host = host;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Each tab has its own client, so background tabs report progress too; only the shown
        // tab's value reaches the progress bar.
        if (view == host.getTabHolder().getCurrentTab()) {
            host.setPageProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The cast holds because WebViewBrowser.setUp is where these clients are attached.
        host.onTitleChanged((WebViewBrowser) view);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        host.onReceivedIcon(icon, null);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        host.onCreateWindow(resultMsg);
        // Returning true tells WebView that a new window will be supplied through resultMsg, which
        // host.onCreateWindow receives.
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        host.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        host.hideCustomView();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        host.onFileChooser(filePathCallback);
        // True tells WebView the chooser is handled; the platform expects filePathCallback to be
        // answered, with null on cancel, and the activity receives it for that.
        return true;
    }
}
