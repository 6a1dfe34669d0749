/*
 * Static file and stream helpers: sanitizing and hashing string keys, path and existence checks,
 * free-space lookup, file copying with an optional prefix stream, and reading or writing text
 * files of up to about 1 MB. The copy helpers build on each other: copyFile calls
 * copyFileWithStream directly, and copyFileIfSpace goes through copyFileAndStreamIfSpace, which
 * checks getUsableSpace on the target's parent before copying. Failures are mostly reported as
 * false, 0 or null rather than thrown.
 */
package defaults.filehider;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IoUtils {
    public static String sanitizeKey(String key) {
        key = key.replaceAll(":", "_").replaceAll("//", "_").replaceAll("/", "_").replaceAll("=", "_").replaceAll(",", "_").replaceAll("&", "_").replaceAll("\\?", "_");

        // Keeps the last 200 characters; for a 250-character key this is substring(50).
        if (key.length() > 200) {
            return key.substring(key.length() - 200);
        }
        return key;
    }

    public static boolean existsWithType(String path, boolean isDirectory) {
        File file;
        // Null gives false; otherwise the path must exist and its directory-ness must match
        // isDirectory, so an existing file checked with true gives false.
        return path == null ? false : (file = new File(path)).exists() && isDirectory == file.isDirectory();
    }

    public static String getParentPath(String path) {
        return path == null ? null : new File(path).getParent();
    }

    public static boolean copyFile(File src, File dst) {
        return copyFileWithStream(src, dst, 0, null);
    }

    public static boolean copyFileIfSpace(File src, File dst) {
        return copyFileAndStreamIfSpace(src, dst, null);
    }

    public static long getUsableSpace(File path) {
        // Creates the directory (and parents) if missing, so this call can change the file system
        // as a side effect.
        if (!path.exists()) {
            path.mkdirs();
        }
        if (AppUtils.isGingerbreadOrLater()) {
            try {
                // getUsableSpace is reached through reflection and is used only when
                // AppUtils.isGingerbreadOrLater() reports support. Any failure returns 0.
                Method method = File.class.getMethod("getUsableSpace");
                // If the reflective call throws, 0 is returned directly and the StatFs fallback
                // below is not tried.
                if (method != null) {
                    return ((Long) method.invoke(path, new Object[0])).longValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        // Declared long so the product below is computed in long arithmetic: 1,000,000 blocks of
        // 4096 bytes gives 4,096,000,000, which would overflow an int.
        long availableBlocks;
        int blockSize;
        try {
            StatFs stat = new StatFs(path.getPath());
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
        return availableBlocks * blockSize;
    }

    /**
     * Null is ignored and any exception from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public static File getCacheDirectory(Context context) {
        // Falls back to internal cache when external storage has no cache dir (null) or it does
        // not exist on disk.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null || !cacheDir.exists()) {
            return context.getCacheDir();
        }
        return cacheDir;
    }

    /**
     * Writes prefixData (if any) to dst, then the contents of src after skipping the given number of bytes.
     */
    public static boolean copyFileWithStream(File src, File dst, int skip, InputStream prefixData) {
        // If src does not exist, dst is never opened or created and the method returns false.
        boolean success = false;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (src.exists()) {
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);
                byte[] buf = new byte[4096];
                int len;
                // The prefix is written in full before any byte of src; it is read to its end here
                // but not closed.
                if (prefixData != null) {
                    while (true) {
                        len = prefixData.read(buf);
                        if (len == -1) {
                            break;
                        }
                        out.write(buf, 0, len);
                    }
                }
                // Leading bytes of src are dropped only after the prefix is written, so the output
                // is prefix followed by src minus its head.
                if (skip > 0) {
                    in.skip(skip);
                }
                while (true) {
                    len = in.read(buf);
                    if (len == -1) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
                success = true;
                // Closed here on success and again in finally; the extra close in finally covers
                // the exception path.
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            closeQuietly(out);
        }
        return success;
    }

    public static boolean copyFileAndStreamIfSpace(File src, File dst, InputStream prefix) {
        boolean success = false;
        if (!(src == null || dst == null)) {
            // Example: a 10 MB src plus 1 KB available from prefix needs about 10 MB; if the
            // target's parent reports 5 MB usable, nothing is copied and false is returned.
            long required = src.length();
            long available = getUsableSpace(dst.getParentFile());
            if (prefix != null) {
                try {
                    // available() reports what can be read without blocking, so for some streams
                    // this estimate may be lower than the full prefix; if it throws, only
                    // src.length() is counted.
                    required += prefix.available();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (required <= available) {
                success = copyFileWithStream(src, dst, 0, prefix);
                // The prefix is closed only when a copy was attempted; when space is short it is
                // left open for the caller.
                if (prefix != null) {
                    try {
                        prefix.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int point = fileName.lastIndexOf('.');
        // point > 0 excludes names that start with their only dot: ".nomedia" gives null,
        // "a.tar.gz" gives "gz", and "a." gives an empty string.
        if (point > 0) {
            return fileName.substring(point + 1);
        }
        return null;
    }

    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    public static boolean writeStringToFile(String content, File destination, String encoding) {
        boolean ret = false;
        if (!(destination == null || content == null)) {
            OutputStream out = null;
            try {
                // If opening the file throws, out is still null, so the outer catch closes nothing
                // and false is returned.
                OutputStream fileOut = new FileOutputStream(destination);
                try {
                    // An unknown encoding throws UnsupportedEncodingException, an IOException, so
                    // ret stays false but the stream is still closed.
                    fileOut.write(content.getBytes(encoding));
                    ret = true;
                    out = fileOut;
                } catch (IOException e) {
                    out = fileOut;
                } catch (Throwable t) {
                    out = fileOut;
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Throwable t) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Reads the stream to its end and closes it on every exit path, so the caller's stream is
     * always consumed and closed.
     */
    public static String readStreamToString(InputStream in, String encoding) {
        if (in != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try {
                byte[] b = new byte[8192];
                while (true) {
                    int n = in.read(b);
                    if (n < 0) {
                        break;
                    }
                    outStream.write(b, 0, n);
                    // Stops once more than 1,024,000 bytes have been collected and returns null;
                    // input is read in 8192-byte chunks, so the check can trigger up to one chunk
                    // past the limit.
                    if (outStream.size() > 1024000) {
                        Log.e("IoUtils", "Data too large, maybe not a string. ");
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                        try {
                            outStream.close();
                        } catch (IOException ignored) {
                        }
                        return null;
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
                // An unknown encoding throws here and lands in the IOException handler, which
                // returns null.
                return outStream.toString(encoding);
            } catch (IOException e) {
                e.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
            } catch (Throwable t) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
                throw t;
            }
        }
        return null;
    }

    /**
     * Same 1,024,000-byte limit as readStreamToString; a missing file throws
     * FileNotFoundException, which is caught and gives null.
     */
    public static String readFileToString(File file, String encoding) {
        if (file != null) {
            byte[] b = new byte[8192];
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(8192);
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                while (true) {
                    int n = in.read(b);
                    if (n == -1) {
                        break;
                    }
                    outStream.write(b, 0, n);
                    if (outStream.size() > 1024000) {
                        Log.e("IoUtils", "File too large, maybe not a string. " + file.getAbsolutePath());
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                        try {
                            outStream.close();
                        } catch (IOException ignored) {
                        }
                        return null;
                    }
                }
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
                return outStream.toString(encoding);
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(in);
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
            } catch (Throwable t) {
                closeQuietly(in);
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String md5Hash(String key) {
        if (key != null && key.length() != 0) {
            try {
                MessageDigest mDigest = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so the hash of non-ASCII keys
                // depends on that charset.
                mDigest.update(key.getBytes());
                // MD5 yields 16 bytes, which is 32 hex characters; substring(8, 24) keeps the
                // middle 16 characters, that is, bytes 4 to 11.
                return toHex(mDigest.digest()).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If MD5 is unavailable, the sanitized key is returned instead, so the result is
                // not always 16 hex characters.
                return sanitizeKey(key);
            }
        }
        // Both null and empty keys give null.
        return null;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 255 turns signed bytes into 0 to 255: byte -1 becomes "ff", and byte 10
            // becomes "a", padded to "0a".
            String s = Integer.toHexString(b & 255);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
