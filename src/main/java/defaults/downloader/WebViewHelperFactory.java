/*
 * Assembles a WebViewHelper from an application provider and a settings provider, asking both on
 * each get(). create() is the static entry the component uses, and the component's
 * SingletonProvider wrapper is what makes the app share one helper.
 */
package defaults.downloader;

import android.app.Application;

import javax.inject.Provider;

/**
 * Each get() builds a new WebViewHelper from the application and the settings. Nothing is cached
 * here; the component wraps this provider in a SingletonProvider.
 */
public final class WebViewHelperFactory implements ProviderContract<WebViewHelper> {
    static final boolean assertionsDisabled;
    private final Provider<Application> applicationProvider;
    private final Provider<BrowserSettings> settingsProvider;

    static {
        assertionsDisabled = true;
    }

    public WebViewHelperFactory(Provider<Application> applicationProvider, Provider<BrowserSettings> settingsProvider) {
        // assertionsDisabled is fixed to true, so neither check ever throws.
        if (!assertionsDisabled && applicationProvider == null) {
            throw new AssertionError();
        }
        this.applicationProvider = applicationProvider;
        if (!assertionsDisabled && settingsProvider == null) {
            throw new AssertionError();
        }
        this.settingsProvider = settingsProvider;
    }

    @Override
    public WebViewHelper get() {
        // Both providers are called at build time, and the helper keeps only the settings object
        // it receives here.
        return new WebViewHelper(this.applicationProvider.get(), this.settingsProvider.get());
    }

    public static ProviderContract<WebViewHelper> create(Provider<Application> applicationProvider, Provider<BrowserSettings> settingsProvider) {
        return new WebViewHelperFactory(applicationProvider, settingsProvider);
    }
}
