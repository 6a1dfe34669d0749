package defaults.downloader;

import android.app.Application;

import dagger.MembersInjector;

import defaults.downloader.content.HistoryDatabase;

import javax.inject.Provider;

/**
 * Builds a HistoryDatabase on the application, then runs the given MembersInjector on it (the
 * component passes a no-op injector). Unscoped; the component wraps it in a SingletonProvider.
 */
public final class HistoryDatabaseFactory implements ProviderContract<HistoryDatabase> {
    static final boolean assertionsEnabled;
    private final MembersInjector<HistoryDatabase> membersInjector;
    private final Provider<Application> applicationProvider;

    static {
        assertionsEnabled = true;
    }

    public HistoryDatabaseFactory(MembersInjector<HistoryDatabase> membersInjector2, Provider<Application> applicationProvider2) {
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
    public HistoryDatabase get() {
        return MembersInjectorUtils.injectAndReturn(this.membersInjector, new HistoryDatabase(this.applicationProvider.get()));
    }

    public static ProviderContract<HistoryDatabase> create(MembersInjector<HistoryDatabase> membersInjector2, Provider<Application> applicationProvider2) {
        return new HistoryDatabaseFactory(membersInjector2, applicationProvider2);
    }
}
