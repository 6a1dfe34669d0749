/*
 * Starts the app process: onCreate turns on crash reporting, configures the FileDownloader engine
 * over OkHttp, chains a crash handler that pauses downloads, builds the injection component and
 * injects itself, then loads bookmarks on a worker thread and registers activity cleanup. The
 * static component it creates is the one other classes reach through getAppComponent, so nothing
 * may call that before onCreate has run.
 */
package browser.videodownloader.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import defaults.downloader.Bookmark;
import defaults.downloader.DefaultBookmarks;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.LegacyBookmarkLoader;
import defaults.downloader.ConnectionCountResolver;
import defaults.downloader.AppType;
import defaults.downloader.BrowserSettings;
import defaults.downloader.ActivityLifecycleHandler;
import defaults.downloader.ComponentGuard;
import defaults.downloader.download.DownloadNotifier;
import defaults.downloader.tabs.RxSchedulers;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

public abstract class BrowserApp extends MultiDexApplication {

    /**
     * Filled by appComponent.inject(this) in onCreate; null before that call, and read by the
     * bookmark task and the feature flag check.
     */
    @Inject
    BrowserSettings preferences;

    @Inject
    BookmarkRepository bookmarkRepository;

    /**
     * Assigned once in onCreate and shared process-wide; getAppComponent passes it to
     * ComponentGuard.checkNotNull, so calls made before onCreate hand that guard a null.
     */
    private static AppComponent appComponent;

    static {
        // Runs once when the class loads: vector compat is enabled only on API 19 (KitKat) and
        // below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception from Crashlytics or Logger setup is printed and startup carries on.
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            Logger.init().logLevel(LogLevel.NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 30000 ms gives a 30 second limit on each of connect, read and write, with retries on
            // connection failure.
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.connectTimeout(30000, TimeUnit.MILLISECONDS);
            client.readTimeout(30000, TimeUnit.MILLISECONDS);
            client.writeTimeout(30000, TimeUnit.MILLISECONDS);
            client.retryOnConnectionFailure(true);
            // If this custom setup throws, the catch falls back to FileDownloader's default init
            // so downloads still have an engine.
            FileDownloader.setupOnApplicationOnCreate(this)
                    .connectionCreator(new OkHttpConnectionCreator.Builder(client))
                    .connectionCountAdapter(new ConnectionCountResolver(this));
        } catch (Exception e) {
            FileDownloader.init(this.getApplicationContext());
            e.printStackTrace();
        }
        // Pause all downloads before handing the crash to the previous handler.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is captured before being replaced so the crash still reaches it
        // after pauseAll.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                FileDownloader.getImpl().pauseAll();
                if (defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
                    return;
                }
                // With no earlier handler to defer to, the process ends with exit code 2.
                System.exit(2);
            }
        });
        // Must come before inject and before the worker task, since both the injected fields and
        // getAppComponent depend on it.
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this)).build();
        appComponent.inject(this);
        // Runs on the worker scheduler, off the main thread. Loaded tasks are added to the
        // repository. Default tasks from DefaultBookmarks are added only when nothing was
        // loaded, the repository is empty and the app type check passes.
        RxSchedulers.worker().execute(new Runnable() {
            @Override
            public void run() {
                List<Bookmark> list = LegacyBookmarkLoader.load(BrowserApp.this);
                if (!list.isEmpty()) {
                    bookmarkRepository.addAll(list).subscribeOn(RxSchedulers.io()).subscribe();
                } else if (bookmarkRepository.count() == 0 && AppType.isFastDownloaderApp(BrowserApp.this)) {
                    bookmarkRepository.addAll(DefaultBookmarks.create(BrowserApp.this)).subscribeOn(RxSchedulers.io()).subscribe();
                }
            }
        });
        if (preferences.isFeatureFlagEnabled()) {
            isFeatureEnabled();
        }
        if (isFeatureEnabled() == false) {
            int i = android.os.Build.VERSION.SDK_INT;
        }
        // On each activity destroy, ActivityLifecycleHandler.cleanUp receives that activity and
        // this application.
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler.LifecycleCallbacksAdapter() {

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("BrowserApp", "Cleaning up after the Android framework");
                ActivityLifecycleHandler.cleanUp(activity, BrowserApp.this);
            }
        });
        Toasty.Config.getInstance().tintIcon(false).apply();
    }

    static public AppComponent getAppComponent() {
        ComponentGuard.checkNotNull(appComponent);
        return appComponent;
    }

    public String getPackageName() {
        return DownloadNotifier.getAppPackage(BrowserApp.this);
    }

    public static void copyToClipboard(Context context, String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stored as plain text labelled "URL", replacing whatever clip was there before.
        ClipData data = ClipData.newPlainText("URL", url);
        clipboard.setPrimaryClip(data);
    }

    public static boolean isFeatureEnabled() {
        return true;
    }
}
