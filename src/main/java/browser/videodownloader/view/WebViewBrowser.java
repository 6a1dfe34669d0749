package browser.videodownloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.BookmarkMenu;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.BrowserSettings;
import defaults.downloader.DownloadManager;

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

    public WebViewBrowser(Context context) {
        super(context);
        BrowserApp.getAppComponent().inject(this);
    }

    public WebViewBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        BrowserApp.getAppComponent().inject(this);
    }
}
