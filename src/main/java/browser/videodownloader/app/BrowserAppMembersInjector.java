package browser.videodownloader.app;

import dagger.MembersInjector;

import defaults.downloader.BookmarkRepository;
import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

/**
 * Fills the fields of an already-built BrowserApp from two providers.
 */
public final class BrowserAppMembersInjector implements MembersInjector<BrowserApp> {
    static final boolean assertionsEnabled;

    private final Provider<BrowserSettings> firstProvider;
    private final Provider<BookmarkRepository> secondProvider;

    static {
        assertionsEnabled = true;
    }

    public BrowserAppMembersInjector(Provider<BrowserSettings> firstProvider, Provider<BookmarkRepository> secondProvider) {
        if (!assertionsEnabled && firstProvider == null) {
            throw new AssertionError();
        }
        this.firstProvider = firstProvider;
        if (!assertionsEnabled && secondProvider == null) {
            throw new AssertionError();
        }
        this.secondProvider = secondProvider;
    }

    public static MembersInjector<BrowserApp> create(Provider<BrowserSettings> provider, Provider<BookmarkRepository> provider1) {
        return new BrowserAppMembersInjector(provider, provider1);
    }

    @Override
    public void injectMembers(BrowserApp instance) {
        // Rejects a null target before either provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Both providers are queried on every call, preferences first, then downloadRepository.
        instance.preferences = this.firstProvider.get();
        instance.downloadRepository = this.secondProvider.get();
    }
}
