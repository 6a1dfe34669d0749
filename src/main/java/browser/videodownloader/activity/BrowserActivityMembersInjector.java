/*
 * Fills the four injected fields of a BrowserActivity from four providers. A caller first gets an
 * injector through create or the constructor, then calls injectMembers on each activity to be
 * populated. The providers are kept for the injector's lifetime, and each one is read once per
 * field on every injectMembers call.
 */
package browser.videodownloader.activity;

import dagger.MembersInjector;

import defaults.downloader.BookmarkMenu;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.BrowserSettings;
import defaults.downloader.DownloadManager;

import javax.inject.Provider;

public final class BrowserActivityMembersInjector
    implements MembersInjector<BrowserActivity> {
  /**
   * The providers themselves are held rather than their values, so each injection asks them
   * afresh. Whether repeated calls return the same object depends on the provider.
   */
  private final Provider<BrowserSettings> settingsProvider;
  private final Provider<BookmarkRepository> bookmarkStoreProvider;
  private final Provider<BookmarkMenu> bookmarkMenuProvider;
  private final Provider<DownloadManager> downloadManagerProvider;

  public BrowserActivityMembersInjector(
      Provider<BrowserSettings> settingsProvider,
      Provider<BookmarkRepository> bookmarkStoreProvider,
      Provider<BookmarkMenu> bookmarkMenuProvider,
      Provider<DownloadManager> downloadManagerProvider) {
    // These checks run only when Java assertions are enabled. Otherwise a null provider is stored
    // here and fails later with a NullPointerException at get().
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert bookmarkStoreProvider != null;
    this.bookmarkStoreProvider = bookmarkStoreProvider;
    assert bookmarkMenuProvider != null;
    this.bookmarkMenuProvider = bookmarkMenuProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
  }

  public static MembersInjector<BrowserActivity> create(
      Provider<BrowserSettings> settingsProvider,
      Provider<BookmarkRepository> bookmarkStoreProvider,
      Provider<BookmarkMenu> bookmarkMenuProvider,
      Provider<DownloadManager> downloadManagerProvider) {
    return new BrowserActivityMembersInjector(
        settingsProvider, 
        bookmarkStoreProvider, 
        bookmarkMenuProvider, 
        downloadManagerProvider);
  }

  @Override
  public void injectMembers(BrowserActivity instance) {
    // A null target is rejected before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
    instance.bookmarkRepository = bookmarkStoreProvider.get();
    instance.bookmarkMenu = bookmarkMenuProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
  }
}
