/*
 * Gives a ThemableBrowserActivity its settings by reading the single stored provider on every
 * injectMembers call. create returns a new injector wrapping that provider.
 */
package browser.videodownloader.activity;

import dagger.MembersInjector;

import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

public final class ThemableBrowserActivityMembersInjector
    implements MembersInjector<ThemableBrowserActivity> {
  private final Provider<BrowserSettings> settingsProvider;

  public ThemableBrowserActivityMembersInjector(
      Provider<BrowserSettings> settingsProvider) {
    // With assertions disabled this check is skipped, and a null provider only surfaces at get().
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ThemableBrowserActivity> create(
      Provider<BrowserSettings> settingsProvider) {
    return new ThemableBrowserActivityMembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ThemableBrowserActivity instance) {
    if (instance == null) {
      // No provider call happens for a null target.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }
}
