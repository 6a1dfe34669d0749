/*
 * Adapts AppModule.provideBookmarkRepository to ProviderContract, passing each result and a
 * message about the non-@Nullable @Provides rule through NullChecks.checkNotNull.
 */
package browser.videodownloader.app;

import defaults.downloader.ProviderContract;
import defaults.downloader.NullChecks;
import defaults.downloader.BookmarkRepository;

/**
 * Every get calls provideBookmarkRepository, which creates a new BookmarkDatabase.
 * DaggerAppComponent wraps this factory in SingletonProvider so one instance is shared.
 */
public final class BookmarkRepositoryFactory implements ProviderContract<BookmarkRepository> {
    private final AppModule module;

    static final boolean assertionsDisabled;
    static {
        assertionsDisabled = true;
    }

    public BookmarkRepositoryFactory(AppModule module) {
        // Because assertionsDisabled is fixed at true, this check never throws; a null module
        // surfaces as a NullPointerException on the first get.
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public BookmarkRepository get() {
        return NullChecks.checkNotNull(module.provideBookmarkRepository(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProviderContract<BookmarkRepository> create(AppModule module) {
        return new BookmarkRepositoryFactory(module);
    }
}
