/*
 * Holds two providers and, on each injectMembers call, pulls one value from each into the target,
 * settings first and application second. create simply forwards to the constructor.
 */
package browser.videodownloader.activity;

import android.app.Application;

import dagger.MembersInjector;

import defaults.downloader.BrowserSettings;

import javax.inject.Provider;

/**
 * The target type is FeatureFlags; its settings and application fields are
 * filled.
 */
public final class FeatureFlagsMembersInjector
    implements MembersInjector<FeatureFlags> {
  private final Provider<BrowserSettings> settingsProvider;
  private final Provider<Application> applicationProvider;

  public FeatureFlagsMembersInjector(
      Provider<BrowserSettings> settingsProvider,
      Provider<Application> applicationProvider) {
    // Assertions are off unless enabled, so in that case null providers are accepted here and fail
    // only when injectMembers calls get().
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<FeatureFlags> create(
      Provider<BrowserSettings> settingsProvider,
      Provider<Application> applicationProvider) {
    return new FeatureFlagsMembersInjector(
        settingsProvider, 
        applicationProvider);
  }

  @Override
  public void injectMembers(FeatureFlags instance) {
    // Null targets throw before either provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
    instance.application = applicationProvider.get();
  }
}
