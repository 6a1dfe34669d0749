package defaults.downloader;

import android.content.Context;
import android.os.Environment;

public class DownloadDirectory {
    /**
     * Resolved once, when the class loads. This is the public Downloads directory path.
     */
    public final static String downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * The folder downloads are saved to unless the user chose another.
     */
    public static String getDefaultDir(Context context) {
        return downloadDirectory;
    }
}
