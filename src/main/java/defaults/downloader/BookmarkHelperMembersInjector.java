package defaults.downloader;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Copies the bookmark repository, the settings and the application into BookmarkHelper's fields.
 */
public final class BookmarkHelperMembersInjector implements MembersInjector<BookmarkHelper> {
    static final boolean assertionsEnabled;
    private final Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private final Provider<BrowserSettings> settingsProvider;
    private final Provider<Application> applicationProvider;

    static {
        assertionsEnabled = true;
    }

    public BookmarkHelperMembersInjector(Provider<BookmarkRepository> bookmarkRepositoryProvider2, Provider<BrowserSettings> settingsProvider2, Provider<Application> applicationProvider2) {
        // assertionsEnabled is fixed to true, so none of these checks ever throws.
        if (!assertionsEnabled && bookmarkRepositoryProvider2 == null) {
            throw new AssertionError();
        }
        this.bookmarkRepositoryProvider = bookmarkRepositoryProvider2;
        if (!assertionsEnabled && settingsProvider2 == null) {
            throw new AssertionError();
        }
        this.settingsProvider = settingsProvider2;
        if (!assertionsEnabled && applicationProvider2 == null) {
            throw new AssertionError();
        }
        this.applicationProvider = applicationProvider2;
    }

    public static MembersInjector<BookmarkHelper> create(Provider<BookmarkRepository> bookmarkRepositoryProvider2, Provider<BrowserSettings> settingsProvider2, Provider<Application> applicationProvider2) {
        return new BookmarkHelperMembersInjector(bookmarkRepositoryProvider2, settingsProvider2, applicationProvider2);
    }

    @Override
    public void injectMembers(BookmarkHelper instance) {
        // A null target fails at once with a NullPointerException.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.bookmarkRepository = this.bookmarkRepositoryProvider.get();
        instance.browserSettings = this.settingsProvider.get();
        instance.application = this.applicationProvider.get();
    }
}
