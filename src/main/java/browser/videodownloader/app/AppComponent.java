/*
 * Declares the application-wide injection component: each inject overload fills the @Inject
 * members of one type, and provideService hands out the history database. DaggerAppComponent
 * implements it, and BrowserApp builds one instance in onCreate and exposes it through
 * getAppComponent, so injection through it can only happen after that point.
 */
package browser.videodownloader.app;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.activity.FeatureFlags;
import browser.videodownloader.activity.ReadingActivity;
import browser.videodownloader.activity.ThemableBrowserActivity;
import browser.videodownloader.activity.ThemableSettingsActivity;
import browser.videodownloader.fragment.BookmarksFragment;
import browser.videodownloader.fragment.PrivacySettingsFragment;
import browser.videodownloader.fragment.PreferenceFragments;
import browser.videodownloader.fragment.TabsFragment;
import browser.videodownloader.view.WebChromeClientBrowser;
import browser.videodownloader.view.WebViewBrowser;
import browser.videodownloader.view.WebViewClientBrowser;

import dagger.Component;

import defaults.downloader.TabHolder;
import defaults.downloader.DownloadFragment;
import defaults.downloader.SettingsActivity;
import defaults.downloader.BrowserFragment;
import defaults.downloader.HistoryActivity;
import defaults.downloader.BookmarkMenu;
import defaults.downloader.BookmarkHelper;
import defaults.downloader.DownloadManager;
import defaults.downloader.content.HistoryDatabase;
import defaults.downloader.download.WebViewDownloadListener;

import javax.inject.Singleton;

import vault.videolocker.galleryvault.fragments.SettingFragment;

@Singleton
@Component
public interface AppComponent {
    /**
     * Overloads are chosen by the argument's static type at compile time, and each one forwards to
     * a matching injector in DaggerAppComponent, so a new injectable type needs both a method here
     * and an injector there.
     */
    void inject(TabHolder instance);

    void inject(DownloadFragment instance);

    void inject(SettingsActivity instance);

    void inject(BrowserFragment instance);

    void inject(HistoryActivity instance);

    void inject(BookmarkMenu instance);

    void inject(WebViewDownloadListener instance);

    void inject(DownloadManager instance);

    void inject(BookmarkHelper instance);

    void inject(SettingFragment instance);

    void inject(BrowserActivity instance);

    void inject(ReadingActivity instance);

    void inject(ThemableBrowserActivity instance);

    void inject(ThemableSettingsActivity instance);

    void inject(FeatureFlags instance);

    void inject(BrowserApp instance);

    void inject(BookmarksFragment instance);

    void inject(TabsFragment instance);

    void inject(PrivacySettingsFragment instance);

    void inject(PreferenceFragments instance);

    void inject(WebChromeClientBrowser instance);

    void inject(WebViewBrowser instance);

    void inject(WebViewClientBrowser instance);

    /**
     * Returns the HistoryDatabase binding held by the component, wired with the application.
     */
    HistoryDatabase provideService();
}
