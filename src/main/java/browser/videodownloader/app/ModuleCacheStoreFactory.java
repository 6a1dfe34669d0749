/*
 * Supplies a CacheStore by delegating to AppModule.provideCacheStore on every get call. The result
 * is passed through NullChecks.checkNotNull along with a message about null returns.
 */
package browser.videodownloader.app;

import defaults.downloader.ProviderContract;
import defaults.downloader.NullChecks;
import defaults.downloader.CacheStore;

public final class ModuleCacheStoreFactory implements ProviderContract<CacheStore> {
  /**
   * Always true, so a null module is kept and only surfaces when get dereferences it.
   */
  static final boolean assertionsDisabled;

  private final AppModule module;

  static {
    assertionsDisabled = true;
  }

  public ModuleCacheStoreFactory(AppModule module) {
    if (!assertionsDisabled && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  @Override
  public CacheStore get() {
    return NullChecks.checkNotNull(module.provideCacheStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProviderContract<CacheStore> create(AppModule module) {
    return new ModuleCacheStoreFactory(module);
  }
}
