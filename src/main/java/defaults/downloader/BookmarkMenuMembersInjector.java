/*
 * Fills a BookmarkMenu's bookmark repository, download repository and settings fields from three
 * providers each time injectMembers is called. create only wraps the constructor, and the injector
 * holds no state besides the providers.
 */
package defaults.downloader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarkMenuMembersInjector implements MembersInjector<BookmarkMenu> {
    static final boolean assertionsDisabled;
    /**
     * Each provider supplies the value for the BookmarkMenu field of the same kind.
     */
    private final Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private final Provider<DownloadRepository> downloadRepositoryProvider;
    private final Provider<BrowserSettings> settingsStoreProvider;

    static {
        assertionsDisabled = true;
    }

    public BookmarkMenuMembersInjector(Provider<BookmarkRepository> bookmarkRepositoryProvider2, Provider<DownloadRepository> downloadRepositoryProvider2, Provider<BrowserSettings> settingsStoreProvider2) {
        // assertionsDisabled is fixed to true, so none of these checks ever throws. Null providers
        // are stored as they are.
        if (!assertionsDisabled && bookmarkRepositoryProvider2 == null) {
            throw new AssertionError();
        }
        this.bookmarkRepositoryProvider = bookmarkRepositoryProvider2;
        if (!assertionsDisabled && downloadRepositoryProvider2 == null) {
            throw new AssertionError();
        }
        this.downloadRepositoryProvider = downloadRepositoryProvider2;
        if (!assertionsDisabled && settingsStoreProvider2 == null) {
            throw new AssertionError();
        }
        this.settingsStoreProvider = settingsStoreProvider2;
    }

    public static MembersInjector<BookmarkMenu> create(Provider<BookmarkRepository> bookmarkRepositoryProvider2, Provider<DownloadRepository> downloadRepositoryProvider2, Provider<BrowserSettings> settingsStoreProvider2) {
        return new BookmarkMenuMembersInjector(bookmarkRepositoryProvider2, downloadRepositoryProvider2, settingsStoreProvider2);
    }

    @Override
    public void injectMembers(BookmarkMenu instance) {
        // A null target is rejected before any provider is asked, so no provider work is wasted on
        // it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Every injection calls get() on each provider again, so whether two menus share a
        // repository depends on how the providers are scoped.
        instance.bookmarkRepository = this.bookmarkRepositoryProvider.get();
        instance.downloadRepository = this.downloadRepositoryProvider.get();
        instance.settingsStore = this.settingsStoreProvider.get();
    }
}
