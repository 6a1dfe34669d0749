package defaults.downloader;

import dagger.MembersInjector;

/**
 * A provider that builds a BookmarkMenu and then fills its fields through the given
 * MembersInjector.
 */
public final class BookmarkMenuFactory implements ProviderContract<BookmarkMenu> {
    static final boolean assertionsEnabled;
    private final MembersInjector<BookmarkMenu> snapshot;

    static {
        assertionsEnabled = true;
    }

    public BookmarkMenuFactory(MembersInjector<BookmarkMenu> snapshot2) {
        // assertionsEnabled is fixed to true, so this check never throws. A null injector is
        // stored as it is.
        if (!assertionsEnabled && snapshot2 == null) {
            throw new AssertionError();
        }
        this.snapshot = snapshot2;
    }

    @Override
    public BookmarkMenu get() {
        return MembersInjectorUtils.injectAndReturn(this.snapshot, new BookmarkMenu());
    }

    public static ProviderContract<BookmarkMenu> create(MembersInjector<BookmarkMenu> snapshot2) {
        return new BookmarkMenuFactory(snapshot2);
    }
}
