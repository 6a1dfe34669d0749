/*
 * Sets the settings field of a ThemableSettingsActivity from one held provider whenever
 * injectMembers runs. create serves as a static factory for the injector.
 */
package browser.videodownloader.activity;

import dagger.MembersInjector;

import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

public final class ThemableSettingsActivityMembersInjector
    implements MembersInjector<ThemableSettingsActivity> {
  private final Provider<BrowserSettings> settingsProvider;

  public ThemableSettingsActivityMembersInjector(
      Provider<BrowserSettings> settingsProvider) {
    // The assert does nothing unless assertions are enabled, leaving a null provider to fail later
    // at get().
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ThemableSettingsActivity> create(
      Provider<BrowserSettings> settingsProvider) {
    return new ThemableSettingsActivityMembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ThemableSettingsActivity instance) {
    // A null target throws before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }
}
