/*
 * Defines the callbacks a web-view browser host answers: page and chrome events such as progress,
 * icons, new windows, custom views and file choosing, plus tab, bookmark, menu and navigation
 * requests. Implementers receive WebViewBrowser tabs through the attach and detach calls and
 * report state back through canGoBack, getTabCount and getHost.
 */
package defaults.downloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import browser.videodownloader.activity.FeatureFlags;
import browser.videodownloader.view.WebViewBrowser;

public interface BrowserWebViewCallbacks {
    void onBackPressed();
    void onBookmarkEdited();
    void onDownloadsDeleted();
    void setProgress(int progress);
    void onReceivedIcon(Bitmap icon, Drawable favIcon);
    void onCreateWindow(Message resultMsg);
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * Same as onShowCustomView but carries an extra int value supplied by the caller.
     */
    void onShowCustomViewWithOrientation(View view, WebChromeClient.CustomViewCallback callback, int scrollY);

    void hideCustomView();
    /**
     * Android's file chooser contract expects the ValueCallback to be invoked exactly once, with
     * null when the user cancels.
     */
    void onFileChooser(ValueCallback<Uri[]> valueCallback);
    void showTab(Bookmark bookmark);
    void openInNewTab(BookmarkMenu.TabOpenMode mode, String address);
    void attachBrowser(WebViewBrowser activeTab);
    /**
     * Positional form of attachBrowser; the index is interpreted by the implementer.
     */
    void attachBrowserAt(WebViewBrowser activeTab, int index);
    void onBookmarkRemoved(Bookmark bookmark);
    void addBookmark(String address, String url);
    void loadUrl(String address, boolean newTab);
    void detachBrowser(WebViewBrowser tabAtPosition);
    void setLoading(boolean isLoading);
    void setSwipeEnabled(boolean isTab);
    void setMenuMode(int expandMode);
    void setSheetHeight(int newHeight);
    FeatureFlags getHost();
    void showMenu();
    void hideMenu();
    void showBookmarks();
    void showHistory();
    boolean canGoBack();
    int getTabCount();
    void openNewTab();
    void closeCurrentTab();
    void showSettings();
    void showDownloads();
    void toggleNightMode();
}
