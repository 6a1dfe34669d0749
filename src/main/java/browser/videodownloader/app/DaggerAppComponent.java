/*
 * Wires the application's object graph by hand. Builder collects an AppModule, build creates the
 * component, and initialize creates every provider and members injector once, in dependency order,
 * storing them in fields. Bindings wrapped in SingletonProvider are made once and then shared for
 * the life of this component, while the rest go back to their factory on each get. Each inject
 * method just forwards to its stored injector, and provideService returns the shared history
 * database, so all calls must follow build.
 */
package browser.videodownloader.app;

import android.app.Application;
import android.content.Context;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.activity.FeatureFlags;
import browser.videodownloader.activity.BrowserActivityMembersInjector;
import browser.videodownloader.activity.ReadingActivityMembersInjector;
import browser.videodownloader.activity.FeatureFlagsMembersInjector;
import browser.videodownloader.activity.ThemableBrowserActivityMembersInjector;
import browser.videodownloader.activity.ThemableSettingsActivityMembersInjector;
import browser.videodownloader.activity.ReadingActivity;
import browser.videodownloader.activity.ThemableBrowserActivity;
import browser.videodownloader.activity.ThemableSettingsActivity;
import browser.videodownloader.fragment.BookmarksFragment;
import browser.videodownloader.fragment.BookmarksFragmentMemberInjector;
import browser.videodownloader.fragment.PreferenceFragmentMemberInjector;
import browser.videodownloader.fragment.PrivacySettingsFragment;
import browser.videodownloader.fragment.PrivacySettingsFragmentMemberInjector;
import browser.videodownloader.fragment.PreferenceFragments;
import browser.videodownloader.fragment.TabsFragment;
import browser.videodownloader.fragment.TabsFragmentMemberInjector;
import browser.videodownloader.view.WebChromeClientBrowser;
import browser.videodownloader.view.WebChromeClientBrowserMembersInjector;
import browser.videodownloader.view.WebViewBrowser;
import browser.videodownloader.view.WebViewBrowserMembersInjector;
import browser.videodownloader.view.WebViewClientBrowser;
import browser.videodownloader.view.WebViewClientBrowserMembersInjector;

import dagger.MembersInjector;

import defaults.downloader.SingletonProvider;
import defaults.downloader.MembersInjectorUtils;
import defaults.downloader.NullChecks;
import defaults.downloader.CacheStore;
import defaults.downloader.TabHolder;
import defaults.downloader.ProviderFieldInjector;
import defaults.downloader.DownloadFragment;
import defaults.downloader.ApplicationInjector;
import defaults.downloader.SettingsActivity;
import defaults.downloader.MultiServiceInjector;
import defaults.downloader.BrowserFragment;
import defaults.downloader.ApplicationFieldInjector;
import defaults.downloader.HistoryActivity;
import defaults.downloader.ApplicationServiceInjector;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.DownloadRepository;
import defaults.downloader.HistoryDatabaseFactory;
import defaults.downloader.BookmarkMenu;
import defaults.downloader.BookmarkMenuFactory;
import defaults.downloader.BookmarkMenuMembersInjector;
import defaults.downloader.DownloadMembersInjector;
import defaults.downloader.AppBootstrap;
import defaults.downloader.ApplicationScopedFactory;
import defaults.downloader.BrowserSettings;
import defaults.downloader.BrowserSettingsFactory;
import defaults.downloader.BookmarkHelper;
import defaults.downloader.BookmarkHelperMembersInjector;
import defaults.downloader.WebViewHelper;
import defaults.downloader.WebViewHelperFactory;
import defaults.downloader.DownloadManager;
import defaults.downloader.DownloadManagerFactory;
import defaults.downloader.DownloadManagerMembersInjector;
import defaults.downloader.content.HistoryDatabase;
import defaults.downloader.download.WebViewDownloadListener;

import javax.inject.Provider;

import vault.videolocker.galleryvault.fragments.SettingFragmentMembersInjector;
import vault.videolocker.galleryvault.fragments.SettingFragment;

public final class DaggerAppComponent implements AppComponent {
    /**
     * Fixed at true, so the null check in the constructor never throws; build already rejects a
     * missing module.
     */
    static final boolean assertionsDisabled;
    static {
        assertionsDisabled = true;
    }

    /**
     * One injector per inject overload; each receives the providers for that type's fields when
     * initialize runs.
     */
    private MembersInjector<BrowserActivity> browserActivityMembersInjector;
    private MembersInjector<BookmarksFragment> bookmarksFragmentMembersInjector;
    private MembersInjector<BookmarkMenu> bookmarkMenuMembersInjector;
    private MembersInjector<TabsFragment> tabsFragmentMembersInjector;
    private MembersInjector<WebViewBrowser> webViewBrowserMembersInjector;
    private MembersInjector<ThemableBrowserActivity> themableBrowserActivityMembersInjector;
    private MembersInjector<PreferenceFragments> preferenceFragmentsMembersInjector;
    private MembersInjector<BrowserApp> browserAppMembersInjector;
    private MembersInjector<DownloadManager> downloadManagerMembersInjector;
    private MembersInjector<ReadingActivity> readingActivityMembersInjector;
    private MembersInjector<WebViewClientBrowser> webViewClientBrowserMembersInjector;
    private MembersInjector<ThemableSettingsActivity> themableSettingsActivityMembersInjector;
    private MembersInjector<WebViewDownloadListener> webViewDownloadListenerMembersInjector;
    private MembersInjector<HistoryActivity> historyActivityMembersInjector;
    private MembersInjector<BrowserFragment> browserFragmentMembersInjector;
    private MembersInjector<DownloadFragment> downloadFragmentMembersInjector;
    private MembersInjector<SettingsActivity> settingsActivityMembersInjector;
    private MembersInjector<TabHolder> tabHolderMembersInjector;
    private MembersInjector<FeatureFlags> featureFlagsMembersInjector;
    private MembersInjector<PrivacySettingsFragment> privacySettingsFragmentMembersInjector;
    private MembersInjector<BookmarkHelper> bookmarkHelperMembersInjector;
    private MembersInjector<WebChromeClientBrowser> webChromeClientBrowserMembersInjector;
    private MembersInjector<SettingFragment> settingFragmentMembersInjector;
    /**
     * Providers shared across injectors; those wrapped in SingletonProvider return one cached
     * instance, the others go back to their factory on every get.
     */
    private Provider<Context> contextProvider;
    private Provider<BrowserSettings> browserSettingsProvider;
    private Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private Provider<DownloadRepository> downloadRepositoryProvider;
    private Provider<BookmarkMenu> bookmarkMenuProvider;
    private Provider<CacheStore> cacheStoreProvider;
    private Provider<DownloadManager> downloadManagerProvider;
    private Provider<Application> applicationProvider;
    private Provider<AppBootstrap> appBootstrapProvider;
    private Provider<WebViewHelper> webViewHelperProvider;
    private Provider<HistoryDatabase> historyDatabaseProvider;

    /**
     * Private so the only way in is Builder.build, which has already checked that a module is set.
     */
    private DaggerAppComponent(Builder builder) {
        if (!assertionsDisabled && builder == null) {
            throw new AssertionError();
        }
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters because each line reads fields set by earlier lines: Java passes the current
     * field value, so moving, say, the bookmarkMenuProvider line above bookmarkMenuMembersInjector
     * would hand BookmarkMenuFactory a null injector. New bindings must be placed after everything
     * they take.
     */
    private void initialize(final Builder builder) {
        // Unscoped: every get calls AppModule.provideContext again.
        this.contextProvider = ContextFactory.create(builder.module);
        // One BrowserSettings for the whole component, built from the context provider; many
        // injectors below receive it.
        this.browserSettingsProvider = SingletonProvider.of(BrowserSettingsFactory.create(contextProvider));
        // Together with the download and cache stores, the repository goes through
        // SingletonProvider, so every injector that takes it sees the same BookmarkDatabase.
        this.bookmarkRepositoryProvider = SingletonProvider.of(BookmarkRepositoryFactory.create(builder.module));
        this.downloadRepositoryProvider = SingletonProvider.of(ModuleDownloadRepositoryFactory.create(builder.module));
        // Must exist before bookmarkMenuProvider, because BookmarkMenuFactory is given this
        // injector, and inject(BookmarkMenu) also reuses it.
        this.bookmarkMenuMembersInjector = BookmarkMenuMembersInjector.create(bookmarkRepositoryProvider, downloadRepositoryProvider, browserSettingsProvider);
        // Not wrapped in SingletonProvider, so no instance is cached at this level; what each get
        // returns is up to BookmarkMenuFactory.
        this.bookmarkMenuProvider = BookmarkMenuFactory.create(bookmarkMenuMembersInjector);
        this.cacheStoreProvider = SingletonProvider.of(ModuleCacheStoreFactory.create(builder.module));
        // The download manager's injector needs settings and the cache store, so both providers
        // are created before this line.
        this.downloadManagerMembersInjector = DownloadManagerMembersInjector.create(browserSettingsProvider, cacheStoreProvider);
        // The manager itself is cached, so the browser activity, WebViewBrowser and
        // WebViewClientBrowser injectors below all share one instance.
        this.downloadManagerProvider = SingletonProvider.of(DownloadManagerFactory.create(downloadManagerMembersInjector));
        // BrowserActivity and WebViewBrowser take the same four providers in the same order:
        // settings, bookmark repository, bookmark menu and download manager.
        this.browserActivityMembersInjector = BrowserActivityMembersInjector.create(browserSettingsProvider, bookmarkRepositoryProvider, bookmarkMenuProvider, downloadManagerProvider);
        // Unscoped, but every get hands back the BrowserApp field held by AppModule.
        this.applicationProvider = ApplicationFactory.create(builder.module);
        // AppBootstrap is made once from the application provider and shared by the bookmarks
        // fragment and WebChromeClientBrowser injectors.
        this.appBootstrapProvider = SingletonProvider.of(ApplicationScopedFactory.create(applicationProvider));
        this.bookmarksFragmentMembersInjector = BookmarksFragmentMemberInjector.createMembersInjector(bookmarkRepositoryProvider, bookmarkMenuProvider, browserSettingsProvider, appBootstrapProvider);
        this.tabsFragmentMembersInjector = TabsFragmentMemberInjector.create(browserSettingsProvider);
        this.webViewBrowserMembersInjector = WebViewBrowserMembersInjector.create(browserSettingsProvider, bookmarkRepositoryProvider, bookmarkMenuProvider, downloadManagerProvider);
        this.themableBrowserActivityMembersInjector = ThemableBrowserActivityMembersInjector.create(browserSettingsProvider);
        this.preferenceFragmentsMembersInjector = PreferenceFragmentMemberInjector.create(browserSettingsProvider);
        // Argument order follows BrowserApp's two @Inject fields: settings for preferences, then
        // the bookmark repository for bookmarkRepository.
        this.browserAppMembersInjector = BrowserAppMembersInjector.create(browserSettingsProvider, bookmarkRepositoryProvider);
        this.readingActivityMembersInjector = ReadingActivityMembersInjector.create(browserSettingsProvider);
        // WebViewHelper depends on both the application and the settings, so it sits after both
        // providers and before the WebViewClientBrowser injector that takes it.
        this.webViewHelperProvider = SingletonProvider.of(WebViewHelperFactory.create(applicationProvider, browserSettingsProvider));
        this.webViewClientBrowserMembersInjector = WebViewClientBrowserMembersInjector.create(downloadManagerProvider, webViewHelperProvider);
        this.themableSettingsActivityMembersInjector = ThemableSettingsActivityMembersInjector.create(browserSettingsProvider);
        // The download listener gets settings and the download repository, the same shared
        // instance used by bookmark menus and the settings activity.
        this.webViewDownloadListenerMembersInjector = DownloadMembersInjector.create(browserSettingsProvider, downloadRepositoryProvider);
        // The injectors from here through the bookmark helper take only providers already created
        // above, so their order among themselves does not matter.
        this.historyActivityMembersInjector = ApplicationServiceInjector.create(applicationProvider, browserSettingsProvider);
        this.browserFragmentMembersInjector = ApplicationFieldInjector.create(applicationProvider);
        this.downloadFragmentMembersInjector = ApplicationInjector.create(applicationProvider, bookmarkRepositoryProvider);
        this.settingsActivityMembersInjector = MultiServiceInjector.create(applicationProvider, browserSettingsProvider, downloadRepositoryProvider);
        this.tabHolderMembersInjector = ProviderFieldInjector.create(browserSettingsProvider);
        this.featureFlagsMembersInjector = FeatureFlagsMembersInjector.create(browserSettingsProvider, applicationProvider);
        this.privacySettingsFragmentMembersInjector = PrivacySettingsFragmentMemberInjector.create(browserSettingsProvider);
        this.bookmarkHelperMembersInjector = BookmarkHelperMembersInjector.create(bookmarkRepositoryProvider, browserSettingsProvider, applicationProvider);
        this.webChromeClientBrowserMembersInjector = WebChromeClientBrowserMembersInjector.create(appBootstrapProvider);
        this.settingFragmentMembersInjector = SettingFragmentMembersInjector.create(browserSettingsProvider);
        // HistoryDatabaseFactory gets a no-op members injector and the application provider;
        // wrapping it in SingletonProvider is what lets provideService hand out one shared
        // database.
        this.historyDatabaseProvider = SingletonProvider.of(HistoryDatabaseFactory.create(MembersInjectorUtils.noOpInjector(), applicationProvider));
    }

    /**
     * Each inject method forwards to the injector stored by initialize; the overload is fixed by
     * the argument's static type, so an object passed under a parent type gets only that parent's
     * injector.
     */
    @Override
    public void inject(BrowserActivity object) {
        browserActivityMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(BookmarksFragment object) {
        bookmarksFragmentMembersInjector.injectMembers(object);
    }

    /**
     * Shares its injector with BookmarkMenuFactory, so a menu passed here is filled with the same
     * repositories and settings providers.
     */
    @Override
    public void inject(BookmarkMenu object) {
        bookmarkMenuMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(TabsFragment object) {
        tabsFragmentMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(WebViewBrowser object) {
        webViewBrowserMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(ThemableBrowserActivity object) {
        themableBrowserActivityMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(PreferenceFragments object) {
        preferenceFragmentsMembersInjector.injectMembers(object);
    }

    /**
     * Called from BrowserApp.onCreate right after build; it sets preferences and
     * bookmarkRepository through the injector created with those two providers.
     */
    @Override
    public void inject(BrowserApp object) {
        browserAppMembersInjector.injectMembers(object);
    }

    /**
     * Uses the same injector object that was handed to DownloadManagerFactory in initialize.
     */
    @Override
    public void inject(DownloadManager object) {
        downloadManagerMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(ReadingActivity object) {
        readingActivityMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(WebViewClientBrowser object) {
        webViewClientBrowserMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(ThemableSettingsActivity object) {
        themableSettingsActivityMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(WebViewDownloadListener object) {
        webViewDownloadListenerMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(HistoryActivity object) {
        historyActivityMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(BrowserFragment object) {
        browserFragmentMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(DownloadFragment object) {
        downloadFragmentMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(SettingsActivity object) {
        settingsActivityMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(TabHolder object) {
        tabHolderMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(FeatureFlags object) {
        featureFlagsMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(PrivacySettingsFragment object) {
        privacySettingsFragmentMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(BookmarkHelper object) {
        bookmarkHelperMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(WebChromeClientBrowser object) {
        webChromeClientBrowserMembersInjector.injectMembers(object);
    }

    @Override
    public void inject(SettingFragment object) {
        settingFragmentMembersInjector.injectMembers(object);
    }

    /**
     * Returns the instance held by the SingletonProvider from initialize, so repeated calls share
     * one HistoryDatabase.
     */
    @Override
    public HistoryDatabase provideService() {
        return historyDatabaseProvider.get();
    }

    /**
     * Collects the one module the component needs; it is created only through builder().
     */
    public static final class Builder {
        /**
         * Public, so code can set it directly and skip the NullChecks call in appModule; build
         * still rejects null.
         */
        public AppModule module;

        private Builder() {
        }

        /**
         * Fails with an IllegalStateException whose message starts with AppModule's canonical
         * name, so a missing appModule call is reported at build time rather than on first
         * injection.
         */
        public AppComponent build() {
            if (module == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        /**
         * Returns the builder for chaining; calling it twice keeps only the last module.
         */
        public Builder appModule(AppModule module) {
            this.module = NullChecks.requireNonNull(module);
            return this;
        }
    }
}
