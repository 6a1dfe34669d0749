package defaults.downloader;

import android.os.Environment;

public class DownloadDirectory {
    /**
     * Resolved once, when the class loads. This is the public Downloads directory path.
     */
    public final static String downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
}
