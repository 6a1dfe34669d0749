/*
 * Formats the used and total space of a filesystem into the R.string.free template. The first
 * argument is used space, computed as (total blocks minus available blocks) times block size, and
 * the second is total space. Any exception or error yields an empty string.
 */
package defaults.downloader;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import vault.videolocker.galleryvault.R;

public class StorageInfo {
    public static String getFreeSpaceText(Context context) {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // The int block values are widened to long before multiplying, so sizes above 2 GB do
            // not overflow int.
            long blockSize = (long) statFs.getBlockSize();
            long blockCount = (long) statFs.getBlockCount();
            // Example: with 1000 blocks, 400 available and 4096-byte blocks, used space is 600 ×
            // 4096 = 2,457,600 bytes and total space is 4,096,000 bytes.
            return context.getString(R.string.free, new Object[]{Formatter.formatFileSize(context, (blockCount - ((long) statFs.getAvailableBlocks())) * blockSize), Formatter.formatFileSize(context, blockSize * blockCount)});
        } catch (VerifyError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } catch (Error e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same calculation for any path. A path that StatFs rejects throws inside the try and returns
     * an empty string.
     */
    public static String getFreeSpaceTextForPath(Context context, String path) {
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = (long) statFs.getBlockSize();
            long blockCount = (long) statFs.getBlockCount();
            return context.getString(R.string.free, new Object[]{Formatter.formatFileSize(context, (blockCount - ((long) statFs.getAvailableBlocks())) * blockSize), Formatter.formatFileSize(context, blockSize * blockCount)});
        } catch (VerifyError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } catch (Error e) {
            e.printStackTrace();
            return "";
        }
    }
}
