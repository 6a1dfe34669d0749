/*
 * Supplies HistoryDatabase instances to the app component. The component hands it the no-op
 * MembersInjector and the application provider through create(). Each get() opens a fresh
 * HistoryDatabase on the current application, passes it through the injector and returns it.
 * Sharing one instance is left to the SingletonProvider wrapper, so calling get() directly yields
 * a new database object every time.
 */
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
    static final boolean assertionsDisabled;
    private final MembersInjector<HistoryDatabase> membersInjector;
    private final Provider<Application> applicationProvider;

    static {
        assertionsDisabled = true;
    }

    public HistoryDatabaseFactory(MembersInjector<HistoryDatabase> membersInjector, Provider<Application> applicationProvider) {
        // assertionsDisabled is fixed to true, so neither check ever throws.
        if (!assertionsDisabled && membersInjector == null) {
            throw new AssertionError();
        }
        this.membersInjector = membersInjector;
        if (!assertionsDisabled && applicationProvider == null) {
            throw new AssertionError();
        }
        this.applicationProvider = applicationProvider;
    }

    @Override
    public HistoryDatabase get() {
        // The application is fetched from its provider on every call, not held by this factory.
        return MembersInjectorUtils.injectAndReturn(this.membersInjector, new HistoryDatabase(this.applicationProvider.get()));
    }

    public static ProviderContract<HistoryDatabase> create(MembersInjector<HistoryDatabase> membersInjector, Provider<Application> applicationProvider) {
        return new HistoryDatabaseFactory(membersInjector, applicationProvider);
    }
}
