/*
 * Supplies a DownloadRepository by delegating to AppModule.provideDownloadRepository. It is built
 * the same way as the cache store factory, with a static create shortcut.
 */
package browser.videodownloader.app;

import defaults.downloader.ProviderContract;
import defaults.downloader.NullChecks;
import defaults.downloader.DownloadRepository;

public final class ModuleDownloadRepositoryFactory implements ProviderContract<DownloadRepository> {
  static final boolean assertionsDisabled;

  private final AppModule module;

  static {
    assertionsDisabled = true;
  }

  public ModuleDownloadRepositoryFactory(AppModule module) {
    if (!assertionsDisabled && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  @Override
  public DownloadRepository get() {
    // Nothing is cached here. Each get call asks the module again, so whether the same
    // DownloadRepository comes back is up to provideDownloadRepository.
    return NullChecks.checkNotNull(module.provideDownloadRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProviderContract<DownloadRepository> create(AppModule module) {
    return new ModuleDownloadRepositoryFactory(module);
  }
}
