/*
 * Fills a BookmarkHelper's three package-private fields from providers given at construction.
 * create is a static shorthand for the constructor. On every call, injectMembers asks each
 * provider for a fresh value, in the fixed order repository, settings, application. Whether two
 * helpers share instances therefore depends on the providers; a SingletonProvider, for example,
 * returns the same object each time.
 */
package defaults.downloader;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Copies the bookmark repository, the settings and the application into BookmarkHelper's fields.
 */
public final class BookmarkHelperMembersInjector implements MembersInjector<BookmarkHelper> {
    /**
     * Constant true, set once in the static block; it only gates the constructor's null checks.
     */
    static final boolean assertionsDisabled;
    private final Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private final Provider<BrowserSettings> settingsProvider;
    private final Provider<Application> applicationProvider;

    static {
        assertionsDisabled = true;
    }

    public BookmarkHelperMembersInjector(Provider<BookmarkRepository> bookmarkRepositoryProvider, Provider<BrowserSettings> settingsProvider, Provider<Application> applicationProvider) {
        // assertionsDisabled is fixed to true, so none of these checks ever throws.
        if (!assertionsDisabled && bookmarkRepositoryProvider == null) {
            throw new AssertionError();
        }
        this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
        if (!assertionsDisabled && settingsProvider == null) {
            throw new AssertionError();
        }
        this.settingsProvider = settingsProvider;
        if (!assertionsDisabled && applicationProvider == null) {
            throw new AssertionError();
        }
        this.applicationProvider = applicationProvider;
    }

    public static MembersInjector<BookmarkHelper> create(Provider<BookmarkRepository> bookmarkRepositoryProvider, Provider<BrowserSettings> settingsProvider, Provider<Application> applicationProvider) {
        return new BookmarkHelperMembersInjector(bookmarkRepositoryProvider, settingsProvider, applicationProvider);
    }

    @Override
    public void injectMembers(BookmarkHelper instance) {
        // A null target fails at once with a NullPointerException.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // If one provider throws, the fields before it are already set and the later ones stay
        // untouched.
        instance.bookmarkRepository = this.bookmarkRepositoryProvider.get();
        instance.browserSettings = this.settingsProvider.get();
        instance.application = this.applicationProvider.get();
    }
}
