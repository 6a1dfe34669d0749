/*
 * Sets the application field of a BrowserFragment from a Dagger provider. Callers build the
 * injector through create or the constructor, then call injectMembers for each fragment; every
 * call asks the provider again, so what a fragment receives depends on that provider's scoping.
 */
package defaults.downloader;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationFieldInjector implements MembersInjector<BrowserFragment> {
  static final boolean assertionsDisabled = true;
  private final Provider<Application> applicationProvider;

  public ApplicationFieldInjector(final Provider<Application> applicationProvider) {
    // Never throws because assertionsDisabled is true; a null provider fails later inside
    // injectMembers.
    if (!assertionsDisabled && applicationProvider == null)
      throw new AssertionError();
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<BrowserFragment> create(final Provider<Application> applicationProvider) {
    return new ApplicationFieldInjector(applicationProvider);
  }

  @Override
  public void injectMembers(final BrowserFragment instance) {
    // Rejects a null fragment before touching the provider, so nothing is fetched for it.
    if (instance == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    instance.application = applicationProvider.get();
  }
}
