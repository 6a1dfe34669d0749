/*
 * Keeps the open WebViewBrowser tabs in a list with an index for the shown one, where -1 means
 * none. newTab only appends, so the caller must set the index itself. removeTab keeps the index in
 * step as later tabs shift down, and releaseAll empties the holder from the end.
 */
package defaults.downloader;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.view.WebViewBrowser;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Holds the browser's tabs and which one is shown. A plain new injects its settings field
 * through the app component (see ProviderFieldInjector).
 */
public class TabHolder {
    @Inject
    BrowserSettings browserSettings;

    private final List<WebViewBrowser> tabs = new ArrayList<>();
    /**
     * Never checked against the list when set; getCurrentTab turns any out-of-range value into
     * null.
     */
    private int currentIndex = -1;

    public TabHolder() {
        BrowserApp.getAppComponent().inject(this);
    }

    /**
     * Opens a tab at the end of the list loading url (the home page when null); it is not shown
     * until made current.
     */
    public WebViewBrowser newTab(BrowserActivity activity, String url) {
        WebViewBrowser tab = new WebViewBrowser(activity);
        tab.setUp(activity);
        tabs.add(tab);
        tab.loadInput(url == null ? tab.getHomeUrl() : url);
        return tab;
    }

    public List<WebViewBrowser> getTabs() {
        // This is the live list: removing from it directly skips stopLoading and destroy and
        // leaves currentIndex unadjusted.
        return tabs;
    }

    public int size() {
        return tabs.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public WebViewBrowser getCurrentTab() {
        return currentIndex >= 0 && currentIndex < tabs.size() ? tabs.get(currentIndex) : null;
    }

    /**
     * Removes and destroys the tab; the current index moves to the tab before it when needed.
     */
    public void removeTab(int index) {
        WebViewBrowser tab = tabs.remove(index);
        tab.stopLoading();
        tab.destroy();
        // Examples with tabs A, B, C: current 2, remove 2 gives current 1 (B). Current 1, remove 1
        // keeps 1, now C. Current 2, remove 0 gives 1, still C. Removing the only tab while it is
        // current gives -1.
        if (currentIndex >= tabs.size() || index < currentIndex) {
            currentIndex--;
        }
    }

    public void releaseAll() {
        while (!tabs.isEmpty()) {
            // Removing from the end means no remaining tab shifts its index.
            removeTab(tabs.size() - 1);
        }
        // Set explicitly so the holder always ends with no current tab, even if the index was out
        // of range before.
        currentIndex = -1;
    }
}
