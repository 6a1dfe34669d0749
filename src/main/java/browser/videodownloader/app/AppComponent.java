package browser.videodownloader.app;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.activity.FeatureFlags;
import browser.videodownloader.activity.ReadingActivity;
import browser.videodownloader.activity.ThemableBrowserActivity;
import browser.videodownloader.activity.ThemableSettingsActivity;
import browser.videodownloader.fragment.BookmarksFragment;
import browser.videodownloader.fragment.PreferenceFragment_;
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
import defaults.downloader.content.ContentService;
import defaults.downloader.download.WebViewDownloadListener;

import javax.inject.Singleton;

import vault.videolocker.galleryvault.fragments.SettingFragment;

@Singleton
@Component
public interface AppComponent {
    void inject(TabHolder p0);

    void inject(DownloadFragment p0);

    void inject(SettingsActivity p0);

    void inject(BrowserFragment p0);

    void inject(HistoryActivity p0);

    void inject(BookmarkMenu p0);

    void inject(WebViewDownloadListener p0);

    void inject(DownloadManager p0);

    void inject(BookmarkHelper p0);

    void inject(SettingFragment p0);

    void inject(BrowserActivity p0);

    void inject(ReadingActivity p0);

    void inject(ThemableBrowserActivity p0);

    void inject(ThemableSettingsActivity p0);

    void inject(FeatureFlags p0);

    void inject(BrowserApp p0);

    void inject(BookmarksFragment p0);

    void inject(TabsFragment p0);

    void inject(PreferenceFragment_ p0);

    void inject(PreferenceFragments p0);

    void inject(WebChromeClientBrowser p0);

    void inject(WebViewBrowser p0);

    void inject(WebViewClientBrowser p0);

    /**
     * Returns the ContentService binding held by the component, wired with the application.
     */
    ContentService provideService();
}
