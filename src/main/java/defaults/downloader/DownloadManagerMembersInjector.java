/*
 * Sets a DownloadManager's settings and cacheStore from two providers supplied at construction.
 * Each injectMembers call asks both providers again, settings first, so whether managers share
 * instances depends on the providers. create is a static shorthand for the constructor.
 */
package defaults.downloader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Copies the settings and the cache store from their providers into DownloadManager's fields.
 */
public final class DownloadManagerMembersInjector implements MembersInjector<DownloadManager> {
    /**
     * Always true through the static block, which leaves the constructor's null checks inert.
     */
    static final boolean assertionsDisabled;
    private final Provider<BrowserSettings> settingsProvider;
    private final Provider<CacheStore> cacheStoreProvider;

    static {
        assertionsDisabled = true;
    }

    public DownloadManagerMembersInjector(Provider<BrowserSettings> settingsProvider, Provider<CacheStore> cacheStoreProvider) {
        // assertionsDisabled is fixed to true, so neither check ever throws.
        if (!assertionsDisabled && settingsProvider == null) {
            throw new AssertionError();
        }
        this.settingsProvider = settingsProvider;
        if (!assertionsDisabled && cacheStoreProvider == null) {
            throw new AssertionError();
        }
        this.cacheStoreProvider = cacheStoreProvider;
    }

    public static MembersInjector<DownloadManager> create(Provider<BrowserSettings> settingsProvider, Provider<CacheStore> cacheStoreProvider) {
        return new DownloadManagerMembersInjector(settingsProvider, cacheStoreProvider);
    }

    @Override
    public void injectMembers(DownloadManager instance) {
        // A null target fails at once with a NullPointerException.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The fields are overwritten on each call, so injecting the same manager twice replaces
        // its settings and cache store with whatever the providers return then.
        instance.settings = this.settingsProvider.get();
        instance.cacheStore = this.cacheStoreProvider.get();
    }
}
