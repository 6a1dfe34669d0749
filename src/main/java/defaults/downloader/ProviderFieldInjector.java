/*
 * Sets a TabHolder's browserSettings field from a Dagger provider of BrowserSettings. create and
 * the constructor only store the provider; injectMembers checks the holder and calls get() on each
 * invocation.
 */
package defaults.downloader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProviderFieldInjector implements MembersInjector<TabHolder> {
  static final boolean assertionsDisabled = true;
  private final Provider<BrowserSettings> settingsProvider;

  public ProviderFieldInjector(final Provider<BrowserSettings> settingsProvider) {
    // assertionsDisabled is always true, so this never throws; a null provider surfaces only when
    // injectMembers calls get().
    if (!assertionsDisabled && settingsProvider == null)
      throw new AssertionError();
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<TabHolder> create(final Provider<BrowserSettings> settingsProvider) {
    return new ProviderFieldInjector(settingsProvider);
  }

  @Override
  public void injectMembers(final TabHolder instance) {
    // The null check runs first, so a null holder never triggers a provider call.
    if (instance == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    instance.browserSettings = settingsProvider.get();
  }
}
