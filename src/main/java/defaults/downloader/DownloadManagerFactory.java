/*
 * Builds a DownloadManager with its no-argument constructor, then passes it through the members
 * injector, so the returned object already has its fields set. Each get() yields a new instance;
 * create is a static shorthand for the constructor.
 */
package defaults.downloader;

import dagger.MembersInjector;

/**
 * A provider that builds a DownloadManager and then fills its fields through the given
 * MembersInjector. Unscoped; the component wraps it in a SingletonProvider.
 */
public final class DownloadManagerFactory implements ProviderContract<DownloadManager> {
    static final boolean assertionsDisabled;
    private final MembersInjector<DownloadManager> membersInjector;

    static {
        assertionsDisabled = true;
    }

    public DownloadManagerFactory(MembersInjector<DownloadManager> membersInjector) {
        // assertionsDisabled is fixed to true, so this check never throws.
        if (!assertionsDisabled && membersInjector == null) {
            throw new AssertionError();
        }
        this.membersInjector = membersInjector;
    }

    @Override
    public DownloadManager get() {
        // Callers receive whatever MembersInjectorUtils.injectAndReturn returns for the newly
        // built instance.
        return MembersInjectorUtils.injectAndReturn(this.membersInjector, new DownloadManager());
    }

    public static ProviderContract<DownloadManager> create(MembersInjector<DownloadManager> membersInjector) {
        return new DownloadManagerFactory(membersInjector);
    }
}
