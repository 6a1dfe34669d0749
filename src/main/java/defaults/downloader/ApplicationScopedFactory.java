/*
 * Builds a fresh AppBootstrap on each get() call, handing it the Application the stored provider
 * returns at that moment. create only wraps the constructor so callers receive the
 * ProviderContract type.
 */
package defaults.downloader;

import android.app.Application;

import javax.inject.Provider;

public final class ApplicationScopedFactory implements ProviderContract<AppBootstrap> {
    static final boolean assertionsDisabled;
    private final Provider<Application> applicationProvider;

    static {
        assertionsDisabled = true;
    }

    public ApplicationScopedFactory(Provider<Application> applicationProvider2) {
        // assertionsDisabled is fixed to true, so this check never throws.
        if (!assertionsDisabled && applicationProvider2 == null) {
            throw new AssertionError();
        }
        this.applicationProvider = applicationProvider2;
    }

    @Override
    public AppBootstrap get() {
        // Nothing is cached here, so every call asks the provider again and makes a new instance.
        return new AppBootstrap(this.applicationProvider.get());
    }

    public static ProviderContract<AppBootstrap> create(Provider<Application> applicationProvider2) {
        return new ApplicationScopedFactory(applicationProvider2);
    }
}
