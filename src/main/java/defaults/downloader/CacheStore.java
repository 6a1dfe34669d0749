/*
 * An empty class; its constructor takes a context and ignores it.
 */
package defaults.downloader;

import android.content.Context;

/**
 * The app-wide cache holder handed to DownloadManager, built once with the application context,
 * which it does not keep: nothing reads it.
 */
public class CacheStore {

    public CacheStore(Context context) {
    }
}
