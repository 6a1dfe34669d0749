/*
 * Fills the settings field of a ReadingActivity with one value from the stored provider each time
 * injectMembers is called. create is a static route to the same constructor.
 */
package browser.videodownloader.activity;

import dagger.MembersInjector;

import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

public final class ReadingActivityMembersInjector
    implements MembersInjector<ReadingActivity> {
  private final Provider<BrowserSettings> settingsProvider;

  public ReadingActivityMembersInjector(Provider<BrowserSettings> settingsProvider) {
    // This check runs only when assertions are enabled; otherwise a null provider fails later at
    // get().
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ReadingActivity> create(
      Provider<BrowserSettings> settingsProvider) {
    return new ReadingActivityMembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ReadingActivity instance) {
    // Null targets throw before the provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }
}
