/*
 * Adapts AppModule.provideContext to ProviderContract; DaggerAppComponent builds BrowserSettings
 * from it, and each get returns whatever getApplicationContext yields at that moment.
 */
package browser.videodownloader.app;

import android.content.Context;

import defaults.downloader.ProviderContract;
import defaults.downloader.NullChecks;

public final class ContextFactory implements ProviderContract<Context> {
    private final AppModule module;

    static final boolean assertionsDisabled;
    static {
        assertionsDisabled = true;
    }

    public ContextFactory(AppModule module) {
        // Never throws while assertionsDisabled stays true; a null module fails only inside get.
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public Context get() {
        return NullChecks.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProviderContract<Context> create(AppModule module) {
        return new ContextFactory(module);
    }
}
