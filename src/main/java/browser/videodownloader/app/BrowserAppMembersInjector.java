/*
 * Fills the preferences and bookmarkRepository fields of a BrowserApp with values taken from two
 * providers supplied at construction. create is a static shortcut for the constructor.
 * injectMembers does the work each time it is called and overwrites whatever the fields already
 * held.
 */
package browser.videodownloader.app;

import dagger.MembersInjector;

import defaults.downloader.BookmarkRepository;
import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

public final class BrowserAppMembersInjector implements MembersInjector<BrowserApp> {
    /**
     * Set to true by the static block, so the constructor's null checks never fire. A null
     * provider is stored as is and only fails, with a NullPointerException, on the first
     * injectMembers call.
     */
    static final boolean assertionsDisabled;

    private final Provider<BrowserSettings> settingsProvider;
    private final Provider<BookmarkRepository> bookmarkRepositoryProvider;

    static {
        assertionsDisabled = true;
    }

    public BrowserAppMembersInjector(Provider<BrowserSettings> settingsProvider, Provider<BookmarkRepository> bookmarkRepositoryProvider) {
        if (!assertionsDisabled && settingsProvider == null) {
            throw new AssertionError();
        }
        this.settingsProvider = settingsProvider;
        if (!assertionsDisabled && bookmarkRepositoryProvider == null) {
            throw new AssertionError();
        }
        this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
    }

    public static MembersInjector<BrowserApp> create(Provider<BrowserSettings> settingsProvider, Provider<BookmarkRepository> bookmarkRepositoryProvider) {
        return new BrowserAppMembersInjector(settingsProvider, bookmarkRepositoryProvider);
    }

    @Override
    public void injectMembers(BrowserApp instance) {
        // A null instance is rejected before either provider is queried, so no provider side
        // effects happen for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Both providers are queried on every call, preferences first, then bookmarkRepository.
        instance.preferences = this.settingsProvider.get();
        instance.bookmarkRepository = this.bookmarkRepositoryProvider.get();
    }
}
