/*
 * Copies an Application and a BrowserSettings into a HistoryActivity's application and
 * browserSettings fields. Each injectMembers call fetches from both providers in that order, so a
 * failure from the settings provider leaves application already set. Construction through create
 * or the constructor only stores the providers.
 */
package defaults.downloader;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationServiceInjector implements MembersInjector<HistoryActivity> {
  static final boolean assertionsDisabled = true;
  private final Provider<Application> applicationProvider;
  /**
   * Supplies the value written to the activity's browserSettings field.
   */
  private final Provider<BrowserSettings> settingsProvider;

  public ApplicationServiceInjector(final Provider<Application> applicationProvider, final Provider<BrowserSettings> settingsProvider) {
    // Both checks are inert while assertionsDisabled is true, so null providers pass construction.
    if (!assertionsDisabled && applicationProvider == null)
      throw new AssertionError();
    this.applicationProvider = applicationProvider;
    if (!assertionsDisabled && settingsProvider == null)
      throw new AssertionError();
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<HistoryActivity> create(final Provider<Application> applicationProvider, final Provider<BrowserSettings> settingsProvider) {
    return new ApplicationServiceInjector(applicationProvider, settingsProvider);
  }

  @Override
  public void injectMembers(final HistoryActivity instance) {
    // A null activity is refused with a message before either provider is consulted.
    if (instance == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    instance.application = applicationProvider.get();
    instance.browserSettings = settingsProvider.get();
  }
}
