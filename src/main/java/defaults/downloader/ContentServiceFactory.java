package defaults.downloader;

import android.app.Application;

import dagger.MembersInjector;

import defaults.downloader.content.ContentService;

import javax.inject.Provider;

/**
 * Builds a ContentService on the application, then runs the given MembersInjector on it (the
 * component passes a no-op injector). Unscoped; the component wraps it in a SingletonProvider.
 */
public final class ContentServiceFactory implements ProviderContract<ContentService> {
    static final boolean assertionsEnabled;
    private final MembersInjector<ContentService> membersInjector;
    private final Provider<Application> applicationProvider;

    static {
        assertionsEnabled = true;
    }

    public ContentServiceFactory(MembersInjector<ContentService> membersInjector2, Provider<Application> applicationProvider2) {
        // assertionsEnabled is fixed to true, so neither check ever throws.
        if (!assertionsEnabled && membersInjector2 == null) {
            throw new AssertionError();
        }
        this.membersInjector = membersInjector2;
        if (!assertionsEnabled && applicationProvider2 == null) {
            throw new AssertionError();
        }
        this.applicationProvider = applicationProvider2;
    }

    @Override
    public ContentService get() {
        return MembersInjectorUtils.injectAndReturn(this.membersInjector, new ContentService(this.applicationProvider.get()));
    }

    public static ProviderContract<ContentService> create(MembersInjector<ContentService> membersInjector2, Provider<Application> applicationProvider2) {
        return new ContentServiceFactory(membersInjector2, applicationProvider2);
    }
}
