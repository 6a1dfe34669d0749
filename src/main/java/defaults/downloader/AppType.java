/*
 * Decides the app kind by a plain, case-sensitive substring test on the package name, so
 * "Downloader" with a capital would not match.
 */
package defaults.downloader;

import android.content.Context;

/**
 * Tells which kind of app this build is, from its package name.
 */
public final class AppType {

    private AppType() {
    }

    /**
     * True for the downloader app builds, whose package name contains "downloader".
     */
    public static boolean isFastDownloaderApp(Context context) {
        return context.getPackageName().contains("downloader");
    }
}
