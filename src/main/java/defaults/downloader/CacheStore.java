package defaults.downloader;

import android.content.Context;

/**
 * The app-wide cache holder handed to DownloadManager; keeps the application context.
 */
public class CacheStore {
    final Context context;

    public CacheStore(Context context) {
        this.context = context;
    }
}
