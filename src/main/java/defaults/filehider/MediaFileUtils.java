/*
 * Path helpers for media files and a quick content fingerprint. computeHash adds the file length
 * to the sums of its first and last 64 KiB, each read as little-endian longs through sumLongs. Two
 * fixed folders under the external storage root are also built here; the name of one starts with a
 * dot.
 */
package defaults.filehider;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;

public class MediaFileUtils {

    public static boolean fileExists(String filePath) {
        if (filePath == null) {
            return false;
        }
        return new File(filePath).exists();
    }

    public static String getExtension(String filePath) {
        if (filePath != null) {
            int dot = filePath.lastIndexOf('.');
            // The dot must come after the last '/' and must not be the final character: "/x/v.mp4"
            // gives "mp4", while "/a.b/c" and "file." give "".
            if (dot > filePath.lastIndexOf('/') && dot + 1 < filePath.length()) {
                return filePath.substring(dot + 1);
            }
        }
        return "";
    }

    public static String getVaultDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/X Video Vault";
    }

    public static String getHiddenDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.xvideovault";
    }

    private static long sumLongs(ByteBuffer bytes) {
        // A LongBuffer view covers only whole 8-byte groups, so up to 7 trailing bytes are left
        // out; the sum wraps silently on overflow.
        LongBuffer longs = bytes.order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
        long sum = 0;
        while (longs.hasRemaining()) {
            sum += longs.get();
        }
        return sum;
    }

    /**
     * Hash built from the file length and the little-endian long sums of the first and last 64 KiB.
     */
    public static String computeHash(File file) {
        FileChannel channel = null;
        FileInputStream inputStream = null;
        try {
            long fileLength = file.length();
            // For files of at most 64 KiB, both windows cover the whole file, so its content is
            // summed twice.
            long size = Math.min(65536L, fileLength);
            inputStream = new FileInputStream(file);
            channel = inputStream.getChannel();
            ByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);

            long hash = fileLength + sumLongs(buffer);
            // The direct buffer is sized to the window, so the read loop below fills it with at
            // most the last 64 KiB.
            buffer = ByteBuffer.allocateDirect((int) size);
            long endOffset = Math.max(fileLength - 65536L, 0);
            while (true) {
                int bytesRead = channel.read(buffer, endOffset);
                // The loop ends at end of file (-1) or once the buffer is full (0), since a full
                // buffer accepts no more bytes.
                if (bytesRead <= 0) {
                    break;
                }
                endOffset += bytesRead;
            }

            // Flipping limits the sum to the bytes actually read, starting at the beginning of the
            // buffer.
            buffer.flip();
            hash += sumLongs(buffer);

            // Formatted as 16 lowercase hex digits, with negative sums shown in two's complement;
            // an empty file gives length 0 and two empty sums, so all digits are 0.
            return String.format("%016x", hash);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } finally {
            CloseUtils.closeQuietly(channel);
            CloseUtils.closeQuietly(inputStream);
        }
        // Reached when the file cannot be opened or read; both the channel and the stream have
        // already been closed in finally.
        return null;
    }

    public static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
