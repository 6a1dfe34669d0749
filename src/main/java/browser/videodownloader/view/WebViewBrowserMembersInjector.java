/*
 * Dagger members injector for WebViewBrowser. Built with one provider each for the settings,
 * bookmark repository, bookmark menu and download manager fields, it keeps them for its lifetime.
 * Each injectMembers call throws NullPointerException for a null view, then fills the four fields
 * in declaration order with a fresh get() from each provider. Scoping, and so whether tabs share
 * the same objects, is decided by the providers, not here.
 */
package browser.videodownloader.view;

import dagger.MembersInjector;

import defaults.downloader.BookmarkMenu;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.BrowserSettings;
import defaults.downloader.DownloadManager;

import javax.inject.Provider;

/**
 * Fills the four injected fields of a WebViewBrowser, calling each provider's get() once per
 * injection.
 */
public final class WebViewBrowserMembersInjector implements MembersInjector<WebViewBrowser> {
    private final Provider<BrowserSettings> settingsProvider;
    private final Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private final Provider<BookmarkMenu> bookmarkMenuProvider;
    private final Provider<DownloadManager> downloadManagerProvider;

    public WebViewBrowserMembersInjector(
            Provider<BrowserSettings> settingsProvider,
            Provider<BookmarkRepository> bookmarkRepositoryProvider,
            Provider<BookmarkMenu> bookmarkMenuProvider,
            Provider<DownloadManager> downloadManagerProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, on
        // injection.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert bookmarkRepositoryProvider != null;
        this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
        assert bookmarkMenuProvider != null;
        this.bookmarkMenuProvider = bookmarkMenuProvider;
        assert downloadManagerProvider != null;
        this.downloadManagerProvider = downloadManagerProvider;
    }

    /**
     * Static factory; arguments go to the constructor in the same order, and since the four
     * provider types differ, swapping two fails at compile time rather than at run time.
     */
    public static MembersInjector<WebViewBrowser> create(
            Provider<BrowserSettings> settingsProvider,
            Provider<BookmarkRepository> bookmarkRepositoryProvider,
            Provider<BookmarkMenu> bookmarkMenuProvider,
            Provider<DownloadManager> downloadManagerProvider) {
        return new WebViewBrowserMembersInjector(
                settingsProvider,
                bookmarkRepositoryProvider,
                bookmarkMenuProvider,
                downloadManagerProvider);
    }

    @Override
    public void injectMembers(WebViewBrowser instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // No field depends on another, so the order of these assignments matters only if a
        // provider's get() has side effects.
        instance.settings = settingsProvider.get();
        instance.bookmarkRepository = bookmarkRepositoryProvider.get();
        instance.bookmarkMenu = bookmarkMenuProvider.get();
        instance.downloadManager = downloadManagerProvider.get();
    }
}
