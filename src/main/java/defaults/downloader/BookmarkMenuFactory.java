package defaults.downloader;

import dagger.MembersInjector;

/**
 * A provider that builds a BookmarkMenu and then fills its fields through the given
 * MembersInjector.
 */
public final class BookmarkMenuFactory implements ProviderContract<BookmarkMenu> {
    static final boolean assertionsDisabled;
    private final MembersInjector<BookmarkMenu> membersInjector;

    static {
        assertionsDisabled = true;
    }

    public BookmarkMenuFactory(MembersInjector<BookmarkMenu> membersInjector) {
        // assertionsDisabled is fixed to true, so this check never throws. A null injector is
        // stored as it is.
        if (!assertionsDisabled && membersInjector == null) {
            throw new AssertionError();
        }
        this.membersInjector = membersInjector;
    }

    @Override
    public BookmarkMenu get() {
        return MembersInjectorUtils.injectAndReturn(this.membersInjector, new BookmarkMenu());
    }

    public static ProviderContract<BookmarkMenu> create(MembersInjector<BookmarkMenu> membersInjector) {
        return new BookmarkMenuFactory(membersInjector);
    }
}
