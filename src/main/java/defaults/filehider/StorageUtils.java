/*
 * Lists storage roots: getVolumeRoots always starts with the primary storage root and adds one
 * root per other mounted volume, derived from that volume's app-specific files directory, and
 * getStorageDirectories drops that first entry to keep only the removable ones. internalSdPath is
 * read once, when the class is loaded.
 */
package defaults.filehider;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vault.videolocker.galleryvault.application.MyApplication;

/**
 * Storage roots: the internal shared storage and any removable volumes (SD cards, USB drives).
 */
public class StorageUtils {

    /**
     * Root of the internal shared storage, e.g. "/storage/emulated/0".
     */
    public static String internalSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The app's own public folder on the internal storage ("X Video Vault"), under which the
     * player keeps its downloaded subtitles.
     */
    public static String getRootPath() {
        return MediaFileUtils.getVaultDirectory();
    }

    /**
     * Roots of the removable volumes that are mounted now, without the internal storage. Each
     * root is found from the app's files directory on that volume,
     * "<root>/Android/data/<package>/files".
     */
    public static List<String> getStorageDirectories() {
        List<String> roots = getVolumeRoots(MyApplication.getApplicationContext_());
        // without the primary (internal) volume
        roots.remove(0);
        // Empty when no removable volume is mounted, since only the primary root, always entry 0,
        // was removed.
        return roots;
    }

    /**
     * Roots of every mounted volume, the primary one first.
     */
    static List<String> getVolumeRoots(Context context) {
        List<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return roots;
        }
        // The first entry is the primary volume's, already added.
        for (int i = 1; i < dirs.length; i++) {
            // An entry is null while its volume is unmounted.
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            // The root is everything before the marker, e.g.
            // "/storage/1A2B-3C4D/Android/data/pkg/files" gives "/storage/1A2B-3C4D"; a path
            // without the marker, or one starting with it, is skipped.
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                roots.add(path.substring(0, index));
            }
        }
        return roots;
    }
}
