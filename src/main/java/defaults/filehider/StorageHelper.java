/*
 * Resolves the download folder in two steps: getStoragePath takes the folder saved in UserPrefs,
 * or the default when none is saved, and getDirectory then checks that folder on disk and falls
 * back to the default again when it is missing or not writable.
 */
package defaults.filehider;

import android.content.Context;
import android.text.TextUtils;

import defaults.downloader.DownloadDirectory;

import java.io.File;

/**
 * Where downloads are saved: the folder chosen in the user settings (UserPrefs.getFileDir), or
 * the default download folder when none is chosen.
 */
public class StorageHelper {

    public static String getDefaultDir(Context context) {
        return DownloadDirectory.getDefaultDir(context);
    }

    /**
     * The folder new downloads are set to, as chosen in the settings.
     */
    public static String getStoragePath(Context context) {
        String fileDir = UserPrefs.getInstance(context).getFileDir();
        // isEmpty also covers null, so a folder that was never saved falls back to the default
        // too.
        return TextUtils.isEmpty(fileDir) ? getDefaultDir(context) : fileDir;
    }

    /**
     * The folder a new file really lands in: the chosen folder while it exists and is writable,
     * otherwise the default one, as in DownloadInfo.getFile.
     */
    public static String getDirectory(Context context) {
        File dir = new File(getStoragePath(context));
        return dir.exists() && dir.canWrite() ? dir.getPath() : getDefaultDir(context);
    }
}
