/*
 * Adapts AppModule.provideApplication to the ProviderContract interface so DaggerAppComponent can
 * pass the application to injectors and other factories.
 */
package browser.videodownloader.app;

import android.app.Application;

import defaults.downloader.ProviderContract;
import defaults.downloader.NullChecks;

public final class ApplicationFactory implements ProviderContract<Application> {
    private final AppModule module;

    static final boolean assertionsDisabled;
    static {
        assertionsDisabled = true;
    }

    public ApplicationFactory(AppModule module) {
        // assertionsDisabled is fixed at true, so a null module is not rejected here and only
        // fails once get is called.
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public Application get() {
        return NullChecks.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProviderContract<Application> create(AppModule module) {
        return new ApplicationFactory(module);
    }
}
