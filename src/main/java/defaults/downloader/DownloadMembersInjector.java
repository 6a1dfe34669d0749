/*
 * Sets the settings and download repository fields on a WebViewDownloadListener from two providers
 * each time injectMembers is called. The constructor and create take the settings provider first,
 * then the download repository provider.
 */
package defaults.downloader;

import dagger.MembersInjector;

import defaults.downloader.download.WebViewDownloadListener;

import javax.inject.Provider;

public final class DownloadMembersInjector implements MembersInjector<WebViewDownloadListener> {
    static final boolean assertionsDisabled;
    private final Provider<DownloadRepository> downloadRepositoryProvider;
    private final Provider<BrowserSettings> settingsStoreProvider;

    static {
        assertionsDisabled = true;
    }

    public DownloadMembersInjector(Provider<BrowserSettings> settingsStoreProvider, Provider<DownloadRepository> downloadRepositoryProvider) {
        // assertionsDisabled is fixed to true, so neither check ever throws, and null providers
        // are stored as they are.
        if (!assertionsDisabled && settingsStoreProvider == null) {
            throw new AssertionError();
        }
        this.settingsStoreProvider = settingsStoreProvider;
        if (!assertionsDisabled && downloadRepositoryProvider == null) {
            throw new AssertionError();
        }
        this.downloadRepositoryProvider = downloadRepositoryProvider;
    }

    public static MembersInjector<WebViewDownloadListener> create(Provider<BrowserSettings> settingsStoreProvider, Provider<DownloadRepository> downloadRepositoryProvider) {
        return new DownloadMembersInjector(settingsStoreProvider, downloadRepositoryProvider);
    }

    @Override
    public void injectMembers(WebViewDownloadListener instance) {
        // A null target fails with NullPointerException before either provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection calls get() again on both providers, so sharing between listeners depends
        // on the providers' scoping.
        instance.settingsStore = this.settingsStoreProvider.get();
        instance.downloadRepository = this.downloadRepositoryProvider.get();
    }
}
