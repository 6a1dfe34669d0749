/*
 * Dagger members injector for BookmarksFragment. It holds one Provider per injected field, given
 * at construction. On each injectMembers call it copies a value from each provider straight into
 * the fragment's package-private fields. Whether two injections get the same object depends on
 * each provider's scope, not on this class.
 */
package browser.videodownloader.fragment;

import dagger.MembersInjector;

import defaults.downloader.AppBootstrap;
import defaults.downloader.BookmarkMenu;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

/**
 * Fills the four injected fields of a BookmarksFragment, calling each provider's get() once per
 * injection.
 */
public final class BookmarksFragmentMemberInjector implements MembersInjector<BookmarksFragment> {
    /**
     * Kept for the injector's lifetime and asked again on every injection.
     */
    private final Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private final Provider<BookmarkMenu> bookmarkMenuProvider;
    private final Provider<BrowserSettings> settingsProvider;
    private final Provider<AppBootstrap> appBootstrapProvider;

    public BookmarksFragmentMemberInjector(
            Provider<BookmarkRepository> bookmarkRepositoryProvider,
            Provider<BookmarkMenu> bookmarkMenuProvider,
            Provider<BrowserSettings> settingsProvider,
            Provider<AppBootstrap> appBootstrapProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, on
        // injection.
        assert bookmarkRepositoryProvider != null;
        this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
        assert bookmarkMenuProvider != null;
        this.bookmarkMenuProvider = bookmarkMenuProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert appBootstrapProvider != null;
        this.appBootstrapProvider = appBootstrapProvider;
    }

    /**
     * Named createMembersInjector, unlike the create of the other injectors.
     */
    public static MembersInjector<BookmarksFragment> createMembersInjector(
            Provider<BookmarkRepository> bookmarkRepositoryProvider,
            Provider<BookmarkMenu> bookmarkMenuProvider,
            Provider<BrowserSettings> settingsProvider,
            Provider<AppBootstrap> appBootstrapProvider) {
        // Only builds the injector; no provider is called until injectMembers runs.
        return new BookmarksFragmentMemberInjector(
                bookmarkRepositoryProvider,
                bookmarkMenuProvider,
                settingsProvider,
                appBootstrapProvider);
    }

    @Override
    public void injectMembers(BookmarksFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are assigned in declaration order. If a provider's get throws, the fields
        // assigned before it keep their new values and the rest stay as they were.
        instance.bookmarkRepository = bookmarkRepositoryProvider.get();
        instance.bookmarkMenu = bookmarkMenuProvider.get();
        instance.settings = settingsProvider.get();
        instance.appBootstrap = appBootstrapProvider.get();
    }
}
