/*
 * Builds the MediaFileInfo records for files being hidden and supplies small helpers to the
 * player. buildMediaFileInfo settles the media type from the given MIME type or, when asked, from
 * the file's extension through resolveMimeType. It fills name, path, size and date from the File,
 * and width, height and duration from a MediaStore query. When MediaStore has no usable row it
 * falls back to reading the file with BitmapFactory or MediaMetadataRetriever. The remaining
 * methods stand alone: scan requests, language names, speed text, the shuffle pick drawn from one
 * shared Random, and cookie headers for network playback.
 */
package defaults.filehider;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import defaults.downloader.download.DownloadHelper;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.content.MediaFileInfo;
import vault.videolocker.galleryvault.content.MetadataInfo;

/**
 * Media types, media details from MediaStore, media scans, and small helpers for the player.
 */
public class MediaStoreHelper {

    /**
     * One generator is shared by every shuffle pick rather than a new one per call.
     */
    private static final Random random = new Random();

    /**
     * The MIME type from the extension of the first of name, title and path that has a known
     * one, e.g. "video/mp4" for "clip.mp4". Gives fallback when none has.
     */
    public static String resolveMimeType(String path, String title, String name, String fallback) {
        // Name has priority, then title, then path; a candidate whose extension has no known type
        // is skipped, not fatal.
        for (String candidate : new String[]{name, title, path}) {
            String extension = MediaFileUtils.getExtension(candidate);
            if (!extension.isEmpty()) {
                // Lowercasing with a fixed locale keeps "CLIP.MP4" mapping to "mp4" even where the
                // device language lowercases "I" differently.
                String mimeType = MediaFileUtils.getMimeType(extension.toLowerCase(Locale.ENGLISH));
                if (mimeType != null) {
                    return mimeType;
                }
            }
        }
        return fallback;
    }

    /**
     * A MediaFileInfo for a video or photo file, ready to be hidden: name, type (1 video, 2
     * photo), size, date, and width, height and duration from MediaStore (or read from the file
     * when MediaStore does not know it). mimeType may be a wildcard ("video/*"). With guessType,
     * a type that says neither video nor image (null, a wildcard, "application/octet-stream") is
     * replaced by the one the file's extension gives. Null when the file is missing or is not a
     * video or photo.
     */
    public static MediaFileInfo buildMediaFileInfo(String path, String mimeType, boolean guessType) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        if (guessType && !isVideo(mimeType) && !isImage(mimeType)) {
            mimeType = resolveMimeType(path, null, null, null);
        }
        int mediaType;
        if (isVideo(mimeType)) {
            mediaType = 1;
        } else if (isImage(mimeType)) {
            mediaType = 2;
        } else {
            return null;
        }
        MediaFileInfo info = new MediaFileInfo();
        info.setName(file.getName());
        info.setPath(file.getAbsolutePath());
        info.setMediaType(mediaType);
        // Size and date come from the file system, not MediaStore, so they hold even for files
        // MediaStore has never indexed.
        info.size = file.length();
        info.setDateTaken(file.lastModified());
        // MediaStore's stored sizes are used first, and the file is decoded only when there is no
        // row or a zero size. The metadata can still be null when neither source gives one.
        MetadataInfo metadata = queryMetadata(MyApplication.getApplicationContext_(), info.getPath(), mediaType == 1);
        info.setMetadata(metadata != null ? metadata : readMetadata(info.getPath(), mediaType == 1));
        return info;
    }

    public static MediaFileInfo loadMediaFile(String path, String mimeType, boolean guessType) {
        return buildMediaFileInfo(path, mimeType, guessType);
    }

    private static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    private static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * Width, height (and duration for a video) of the file's MediaStore row, or null when
     * MediaStore has no row for the path.
     */
    private static MetadataInfo queryMetadata(Context context, String path, boolean video) {
        // The row is matched on the DATA column against the absolute path, so the path must equal
        // the one MediaStore stored.
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Column indexes follow the projection: 0 width, 1 height and, for videos only, 2
            // duration.
            int width = cursor.getInt(0);
            int height = cursor.getInt(1);
            // MediaStore leaves the size at 0 until it has read the file.
            if (width <= 0 || height <= 0) {
                return null;
            }
            return video ? new MetadataInfo(width, height, cursor.getLong(2)) : new MetadataInfo(width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed on every exit, including the early null returns.
            CloseUtils.closeCursor(cursor);
        }
    }

    /**
     * Width, height (and duration for a video) read from the file itself. Null when it cannot be
     * read.
     */
    private static MetadataInfo readMetadata(String path, boolean video) {
        if (!video) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, so no pixel memory is allocated; a file BitmapFactory
            // cannot read leaves outWidth and outHeight at -1 and gives null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            return options.outWidth > 0 && options.outHeight > 0
                    ? new MetadataInfo(options.outWidth, options.outHeight) : null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Unlike the photo branch, no size check is made here, so a video whose sizes read as
            // 0 still gets a MetadataInfo.
            int width = AppUtils.parseIntOrDefault(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int height = AppUtils.parseIntOrDefault(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            long duration = AppUtils.parseLongOrDefault(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), -1);
            return new MetadataInfo(width, height, duration);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // release has its own try so a failure there does not replace the result already
                // chosen or the null from the catch.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the media scanner that the file was added or removed, so galleries show or drop it.
     */
    public static void scanMediaFile(Context context, String path) {
        DownloadHelper.scanMediaFile(context, path);
    }

    public static void scanFile(Context context, String path) {
        scanMediaFile(context, path);
    }

    /**
     * The name of a language code in the device's language, e.g. "fre" or "fr" gives "French".
     * A null or empty code gives "", and a code Java does not know is given back as it is.
     */
    public static String getLanguageName(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        // getDisplayLanguage names the language in the device's default locale.
        String name = new Locale(language).getDisplayLanguage();
        return TextUtils.isEmpty(name) ? language : name;
    }

    public static String getLanguageLabel(String language) {
        return getLanguageName(language);
    }

    /**
     * Network speed as text per second, e.g. 1536 bytes in 1000 ms gives "1.5 kB/s".
     */
    public static String formatSpeed(long bytes, long intervalMs) {
        // Integer division truncates: 1000 bytes in 3000 ms gives 333. With an interval of 0 or
        // less, the byte count is taken as the rate itself.
        long perSecond = intervalMs > 0 ? bytes * 1000L / intervalMs : bytes;
        return AppUtils.formatFileSize(perSecond) + "/s";
    }

    /**
     * The index to play after current in shuffle mode: a random other entry of the list. With a
     * single entry the index just moves by direction.
     */
    public static int getAdjacentIndex(List<?> list, int current, int direction) {
        int size = list.size();
        if (size <= 1) {
            return current + direction;
        }
        // nextInt(size - 1) leaves one slot out, and draws at or above current move up by one, so
        // for a current inside the list it is never picked and the others are equally likely: size
        // 5 with current 2 draws 0..3 and returns 0, 1, 3 or 4. direction matters only for lists
        // of one entry or none.
        int index = random.nextInt(size - 1);
        return index >= current ? index + 1 : index;
    }

    /**
     * The url to retry a network video with, and the request headers for it: the WebView's
     * cookies for the url. The headers are null when there are none.
     */
    public static Pair<String, HashMap<String, String>> resolveWithHeaders(String url) {
        // Null, not an empty map, tells the caller there are no headers.
        HashMap<String, String> headers = null;
        try {
            String cookies = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookies)) {
                headers = new HashMap<>();
                headers.put("Cookie", cookies);
            }
        } catch (Exception e) {
            // CookieManager needs the WebView package, which can be missing or updating.
            e.printStackTrace();
        }
        // The url is returned unchanged; only the headers are added.
        return new Pair<>(url, headers);
    }
}
