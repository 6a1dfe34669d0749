/*
 * A plain holder of settings and a cache store, both package-private fields set by its members
 * injector after construction.
 */
package defaults.downloader;

/**
 * The browser's download manager (not android.app.DownloadManager). DownloadManagerFactory creates
 * it and DownloadManagerMembersInjector fills settings and cacheStore.
 */
public class DownloadManager {
    BrowserSettings settings;
    CacheStore cacheStore;
}
