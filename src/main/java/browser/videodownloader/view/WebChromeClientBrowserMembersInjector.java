/*
 * Dagger members injector for WebChromeClientBrowser: keeps an AppBootstrap provider and, on each
 * injectMembers call, rejects a null target with NullPointerException and then stores one value
 * from the provider in the client's appBootstrap field.
 */
package browser.videodownloader.view;

import dagger.MembersInjector;

import defaults.downloader.AppBootstrap;

import javax.inject.Provider;

/**
 * Sets only the AppBootstrap field of a WebChromeClientBrowser.
 */
public final class WebChromeClientBrowserMembersInjector implements MembersInjector<WebChromeClientBrowser> {
    private final Provider<AppBootstrap> appBootstrapProvider;

    public WebChromeClientBrowserMembersInjector(Provider<AppBootstrap> appBootstrapProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, on
        // injection.
        assert appBootstrapProvider != null;
        this.appBootstrapProvider = appBootstrapProvider;
    }

    /**
     * Static factory with the same effect as the constructor.
     */
    public static MembersInjector<WebChromeClientBrowser> create(Provider<AppBootstrap> appBootstrapProvider) {
        return new WebChromeClientBrowserMembersInjector(appBootstrapProvider);
    }

    @Override
    public void injectMembers(WebChromeClientBrowser instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Overwrites any value already in the field.
        instance.appBootstrap = appBootstrapProvider.get();
    }
}
