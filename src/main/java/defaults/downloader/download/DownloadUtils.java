/*
 * Helpers for downloads: copying to the clipboard, a cached version label, choosing a unique file
 * name, cleaning names, inferring names and extensions from a URL and MIME type, and reading a key
 * from an asset. The core is buildUniqueFileName. It derives a name from the URL,
 * Content-Disposition, MIME type or title, sanitizes and shortens it, then adds a time-based
 * suffix until no file, temp file, queued download or saved record uses the name. Both name
 * builders lock on the class, so their checks do not interleave.
 */
package defaults.downloader.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import browser.videodownloader.five.service.ManualParseService;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import defaults.downloader.ErrorReporter;
import defaults.downloader.AnalyticsLogger;
import defaults.downloader.CryptoUtils;
import defaults.downloader.CharDecoder;
import defaults.downloader.content.DownloadRecordStore;
import defaults.filehider.AppUtils;
import defaults.filehider.StorageHelper;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.regex.Pattern;

import vault.videolocker.galleryvault.R;

public class DownloadUtils {

    /**
     * Does nothing when the label or text is empty; clipboard errors are printed, not thrown.
     */
    public static void copyToClipboard(Context ctx, String label, String text) {
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(text)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(label, text);
                clipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built once and cached for the life of the process.
     */
    private static String versionString;

    public static String getVersionString(Context context) {
        if (TextUtils.isEmpty(versionString)) {
            versionString = context.getString(R.string.version, AppUtils.getVersionName(context));
        }
        return versionString;
    }

    public static String generateFileName(Context context, String url, int type,
                                          String mimeType, String contentDisposition, String defaultTitle) {
        // Takes the same class lock as buildUniqueFileName; Java locks are reentrant, so the
        // nested lock is allowed.
        synchronized (DownloadUtils.class) {
            return buildUniqueFileName(context, url, type, mimeType, contentDisposition, defaultTitle, false);
        }
    }

    /**
     * For m3u8 files a non-empty title takes priority over the URL. For other files the name
     * guessed from the URL or header wins, and the title is used as a fallback or as a prefix.
     */
    public static String buildUniqueFileName(Context context, String url, int type,
                                             String mimeType, String contentDisposition, String defaultTitle, boolean isM3u8File) {
        synchronized (DownloadUtils.class) {
            String file;
            if (isM3u8File) {
                if (TextUtils.isEmpty(defaultTitle)) {
                    file = guessFileName(url, mimeType, contentDisposition);
                    if (TextUtils.isEmpty(file)) {
                        // As a last resort, the URL's MD5 plus the suffix for the given type
                        // becomes the name.
                        file = CryptoUtils.md5(url) + MediaTypeChecker.getInstance().getTypeSuffix(type);
                    }
                } else {
                    file = defaultTitle + MediaTypeChecker.getInstance().getTypeSuffix(type);
                }
                // remove all illegal characters
                file = sanitizeFileName(file);
            } else {
                file = guessFileName(url, mimeType, contentDisposition);
                if (TextUtils.isEmpty(file)) {
                    String defName = defaultTitle;
                    if (TextUtils.isEmpty(defName)) {
                        defName = CryptoUtils.md5(url);
                    } else {
                        // remove all illegal characters
                        defName = sanitizeFileName(defName);
                    }

                    // try getting extension name from the type
                    file = defName + MediaTypeChecker.getInstance().getTypeSuffix(type);
                } else if (!TextUtils.isEmpty(defaultTitle) && file.length() < 10) {
                    // file url is not good that provide a default title with a short name
                    file = sanitizeFileName(defaultTitle) + "_" + file;
                } else {
                    file = sanitizeFileName(file);
                }
            }

            // Keeps the last 100 characters, so the extension survives. A 250-char name becomes
            // characters 150 to 249. It is cut before the checks below, so the short name is checked.
            if (file.length() > 200) {
                // truncate the name
                file = file.substring(file.length() - 100, file.length());
            }

            // The name must contain a dot at this point. With none, lastIndexOf returns -1 and
            // substring throws.
            File f = new File(StorageHelper.getDirectory(context), file);
            File tmpFile = new File(FileDownloadUtils.getTempPath(f.getAbsolutePath()));
            String extName = f.getName().substring(f.getName().lastIndexOf("."), f.getName().length());
            String nameWithoutExt = f.getName().substring(0, f.getName().lastIndexOf("."));
            int i = 0;
            // Each candidate is "name_<millis+i>.ext". The inner test accepts the first candidate
            // that is free on disk, free as a temp path, not queued and not in the records.
            // Increasing i makes retries within the same millisecond differ.
            while (f.exists() || tmpFile.exists() || DownloadQueue.getInstance().containsFileName(f.getName()) ||
                    ManualParseService.isParseable(f.getName()) || DownloadRecordStore.getInstance().hasRecord(context, f.getName())) {
                f = new File(StorageHelper.getDirectory(context), nameWithoutExt + "_" + (System.currentTimeMillis() + i) + extName);
                tmpFile = new File(FileDownloadUtils.getTempPath(f.getAbsolutePath()));
                if (!f.exists() && !tmpFile.exists() && !DownloadQueue.getInstance().containsFileName(f.getName()) &&
                        !DownloadRecordStore.getInstance().hasRecord(context, f.getName())) {
                    file = f.getName();
                    break;
                } else {
                    i++;
                }
            }

            // If the first name was already free, the loop never runs and that name is returned
            // unchanged.
            return file;
        }
    }

    /**
     * Double quotes are dropped, apostrophes become underscores, and the other listed characters
     * become hyphens. Dots are kept, so the extension survives; "a b?.mp4" becomes "a-b-.mp4".
     */
    public static String sanitizeFileName(String name) {
        return name.replace("?", "-")
                .replace("*", "-")
                .replace("$", "-")
                .replace("&", "-")
                .replace("\"", "")
                .replace("/", "-")
                .replace(":", "-")
                .replace(" ", "-")
                .replace("<", "-")
                .replace(">", "-")
                .replace("|", "-")
                .replace("\'", "_")
                .replace("#", "-");
    }

    /**
     * URLUtil.guessFileName takes the name from Content-Disposition or the URL. Then, if a MIME
     * type is given, the extension is made to agree with it. For example, "clip.bin" with
     * "video/mp4" becomes "clip.mp4" when the platform map knows that type. index > 1 skips names
     * whose base is a single character.
     */
    public static String guessFileName(String url, String mimeType, String contentDisposition) {
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        int index = filename.lastIndexOf('.');
        if (mimeType != null && !mimeType.isEmpty() && index > 1 && index < filename.length()) {
            String fileExtension = filename.substring(index + 1);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String baseName = filename.substring(0, index);

            String expectedMimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
            if (mimeType.equals(expectedMimeType)) {
                filename = baseName + "." + fileExtension;
            } else {
                String guessedExtension = mimeTypeMap.getExtensionFromMimeType(mimeType);

                // If the MIME type maps to no extension, or to the same one, the name is kept as
                // is.
                if (guessedExtension != null && !guessedExtension.equals(fileExtension)) {
                    filename = baseName + "." + guessedExtension;
                }
            }
        }

        return filename;
    }

    public static String getExtensionFromUrl(String urlStr) {
        if (!TextUtils.isEmpty(urlStr)) {
            // Index > 0, so a '#' or '?' in the first position is not stripped.
            int fragment = urlStr.lastIndexOf('#');
            if (fragment > 0) {
                urlStr = urlStr.substring(0, fragment);
            }

            int query = urlStr.lastIndexOf('?');
            if (query > 0) {
                urlStr = urlStr.substring(0, query);
            }

            int filenamePos = urlStr.lastIndexOf('/');
            String filename = 0 <= filenamePos ? urlStr.substring(filenamePos + 1) : urlStr;

            // only a filename of plain characters or one that contains a dot
            // is considered valid for our matching purposes:
            if (!filename.isEmpty() && (Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+", filename) || filename.contains("."))) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }

        return "";
    }

    /**
     * Reads a serialized String from an asset and maps each character through CharDecoder by its
     * position. A result longer than 32 characters is cut to the 16 characters at positions 6 to
     * 21; anything shorter is returned whole. Any failure is logged and reported, and "" is
     * returned.
     */
    public static String readKeyFromAssets(Context ctx) {
        try {
            ObjectInputStream ois = new ObjectInputStream(ctx.getResources().getAssets().open("photo.png"));
            String key = (String) ois.readObject();
            char[] keyChars = key.toCharArray();
            for (int i = 0; i < keyChars.length; i++) {
                keyChars[i] = CharDecoder.decodeChar(keyChars[i], i);
            }
            String decodedKey = new String(keyChars);
            if (decodedKey.length() > 32) {
                return decodedKey.substring(6, 22);
            } else {
                return decodedKey;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(ctx, e);
            AnalyticsLogger.logEventWithParams(ctx, "error par", "22", "");
            e.printStackTrace();
            return "";
        }
    }
}
