/*
 * Injects three dependencies into a SettingsActivity: an Application, BrowserSettings and a
 * DownloadRepository, each from its own Dagger provider. injectMembers rejects a null activity,
 * then calls get() on the providers in field order, so an exception from a later provider leaves
 * earlier fields already assigned. Providers are held for the injector's lifetime and queried
 * again on every injection.
 */
package defaults.downloader;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MultiServiceInjector implements MembersInjector<SettingsActivity> {
  static final boolean assertionsDisabled = true;
  private final Provider<Application> applicationProvider;
  private final Provider<BrowserSettings> configProvider;
  /**
   * Supplies the DownloadRepository stored in the activity's downloadRepository field.
   */
  private final Provider<DownloadRepository> tabProvider;

  public MultiServiceInjector(final Provider<Application> applicationProvider, final Provider<BrowserSettings> configProvider, final Provider<DownloadRepository> tabProvider) {
    // With assertionsDisabled true these checks never fire, so null providers are stored as given.
    if (!assertionsDisabled && applicationProvider == null)
      throw new AssertionError();
    this.applicationProvider = applicationProvider;
    if (!assertionsDisabled && configProvider == null)
      throw new AssertionError();
    this.configProvider = configProvider;
    if (!assertionsDisabled && tabProvider == null)
      throw new AssertionError();
    this.tabProvider = tabProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the providers in the same order.
   */
  public static MembersInjector<SettingsActivity> create(final Provider<Application> applicationProvider, final Provider<BrowserSettings> configProvider, final Provider<DownloadRepository> tabProvider) {
    return new MultiServiceInjector(applicationProvider, configProvider, tabProvider);
  }

  @Override
  public void injectMembers(final SettingsActivity instance) {
    if (instance == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    instance.application = applicationProvider.get();
    instance.browserSettings = configProvider.get();
    instance.downloadRepository = tabProvider.get();
  }
}
