/*
 * Dependency-injection helper that sets a SettingFragment's browserSettings field from a
 * BrowserSettings provider. create wraps a provider, and each injectMembers call asks that
 * provider again.
 */
package vault.videolocker.galleryvault.fragments;

import dagger.MembersInjector;

import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

public final class SettingFragmentMembersInjector implements MembersInjector<SettingFragment> {
  private final Provider<BrowserSettings> settingsProvider;

  public SettingFragmentMembersInjector(Provider<BrowserSettings> settingsProvider) {
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<SettingFragment> create(
      Provider<BrowserSettings> settingsProvider) {
    return new SettingFragmentMembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(SettingFragment instance) {
    // A null target fails with NullPointerException before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.browserSettings = settingsProvider.get();
  }
}
