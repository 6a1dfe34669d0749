/*
 * Fills the application and bookmarkRepository fields of a DownloadFragment from two Dagger
 * providers. injectMembers checks the fragment, then reads the application provider before the
 * repository provider, calling get() on each once per injection. The fields are assigned directly,
 * so they must stay accessible from this package.
 */
package defaults.downloader;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationInjector implements MembersInjector<DownloadFragment> {
  static final boolean assertionsDisabled = true;
  private final Provider<Application> applicationProvider;
  /**
   * Supplies the BookmarkRepository assigned to the fragment's bookmarkRepository field.
   */
  private final Provider<BookmarkRepository> dependencyProvider;

  public ApplicationInjector(final Provider<Application> applicationProvider, final Provider<BookmarkRepository> dependencyProvider) {
    // Never throws, since assertionsDisabled is true; null providers are only detected when
    // injection calls get().
    if (!assertionsDisabled && applicationProvider == null)
      throw new AssertionError();
    this.applicationProvider = applicationProvider;
    if (!assertionsDisabled && dependencyProvider == null)
      throw new AssertionError();
    this.dependencyProvider = dependencyProvider;
  }

  /**
   * Static factory that only forwards to the constructor and adds no checks of its own.
   */
  public static MembersInjector<DownloadFragment> create(final Provider<Application> applicationProvider, final Provider<BookmarkRepository> dependencyProvider) {
    return new ApplicationInjector(applicationProvider, dependencyProvider);
  }

  @Override
  public void injectMembers(final DownloadFragment instance) {
    if (instance == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    instance.application = applicationProvider.get();
    instance.bookmarkRepository = dependencyProvider.get();
  }
}
