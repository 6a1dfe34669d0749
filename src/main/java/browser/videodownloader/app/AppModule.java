/*
 * Supplies the bindings that need the application object: the application itself, its context, and
 * the bookmark, cache and download stores. DaggerAppComponent reaches these methods through
 * factory classes and wraps the three stores in SingletonProvider.
 */
package browser.videodownloader.app;

import android.app.Application;
import android.content.Context;

import dagger.Provides;

import defaults.downloader.CacheStore;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.DownloadRepository;
import defaults.downloader.content.BookmarkDatabase;
import defaults.downloader.content.DownloadDatabase;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {
    private final BrowserApp application;

    public AppModule(BrowserApp application) {
        this.application = application;
    }

    @Provides
    public Application provideApplication() {
        return application;
    }

    @Provides
    public Context provideContext() {
        // Not scoped, so each lookup calls getApplicationContext again rather than caching the
        // result.
        return application.getApplicationContext();
    }

    @Provides
    @Singleton
    public BookmarkRepository provideBookmarkRepository() {
        return new BookmarkDatabase(application);
    }

    @Provides
    @Singleton
    public CacheStore provideCacheStore() {
        return new CacheStore(application.getApplicationContext());
    }

    @Provides
    @Singleton
    public DownloadRepository provideDownloadRepository() {
        return new DownloadDatabase(application);
    }
}
