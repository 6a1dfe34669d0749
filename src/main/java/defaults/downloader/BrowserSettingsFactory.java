/*
 * A provider that builds a fresh BrowserSettings from the context provider on every get(); create
 * is a static shorthand for the constructor. Because nothing is cached, single-instance behaviour
 * comes only from the wrapping provider.
 */
package defaults.downloader;

import android.content.Context;

import javax.inject.Provider;

/**
 * Each get() builds a new BrowserSettings on the provided context. Nothing is cached here; the
 * component wraps this provider in a SingletonProvider.
 */
public final class BrowserSettingsFactory implements ProviderContract<BrowserSettings> {
    static final boolean assertionsDisabled;
    private final Provider<Context> contextProvider;

    static {
        assertionsDisabled = true;
    }

    public BrowserSettingsFactory(Provider<Context> contextProvider) {
        // assertionsDisabled is fixed to true, so this check never throws.
        if (!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }

    @Override
    public BrowserSettings get() {
        // The context provider is asked on each call, so each instance uses whatever context it
        // returns at that moment.
        return new BrowserSettings(this.contextProvider.get());
    }

    public static ProviderContract<BrowserSettings> create(Provider<Context> contextProvider) {
        return new BrowserSettingsFactory(contextProvider);
    }
}
