/*
 * getFilePath picks a route by scheme: file uris give their own path, and content uris go through
 * getDocumentPath or queryDataColumn to find a real file. A found path is used only when it names
 * an existing file; otherwise copyToCache writes the content into the cache's import folder and
 * gives that copy's path. Every cursor and stream opened here is closed before returning.
 */
package defaults.filehider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Turns the uri of a file shared or opened into the app into a path on the device.
 */
public class FilePathUtils {

    /**
     * A file uri gives its path. A content uri gives the path of the file behind it: from the
     * storage, media or downloads document id, or from MediaStore's data column. When there is
     * no such file (e.g. another app's FileProvider), the content is copied into the app's cache
     * under its display name and that copy's path is given. Null when it cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A uri with no scheme is treated as a bare path, so "/sdcard/a.jpg" gives itself.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Other schemes such as http give null without any attempt to read them.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = DocumentsContract.isDocumentUri(context, uri)
                ? getDocumentPath(context, uri)
                : queryDataColumn(context, uri, null, null);
        // The isFile test guards every guess below, including the assumed /storage layout and
        // stale MediaStore rows; a path that is not an existing file falls through to the copy.
        if (path != null && new File(path).isFile()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String documentId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:DCIM/a.jpg" or "1234-ABCD:Movies/b.mp4"
            int colon = documentId.indexOf(':');
            if (colon < 0) {
                return null;
            }
            String volume = documentId.substring(0, colon);
            String relative = documentId.substring(colon + 1);
            // "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg".
            if ("primary".equalsIgnoreCase(volume)) {
                return Environment.getExternalStorageDirectory() + "/" + relative;
            }
            List<String> roots = StorageUtils.getVolumeRoots(context);
            // A removable volume is found by the last part of each root, e.g. a root
            // "/storage/1234-ABCD" for the volume "1234-ABCD".
            for (String root : roots) {
                if (new File(root).getName().equals(volume)) {
                    return root + "/" + relative;
                }
            }
            // With no matching root the usual mount point is assumed; getFilePath checks that the
            // result exists.
            return "/storage/" + volume + "/" + relative;
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            // Newer systems give the path itself as "raw:/storage/...".
            if (documentId.startsWith("raw:")) {
                // Drops the four-character prefix, leaving "/storage/...".
                return documentId.substring(4);
            }
            return queryDataColumn(context, uri, null, null);
        }
        if ("com.android.providers.media.documents".equals(authority)) {
            // "image:123", "video:45" or "audio:6"
            String[] parts = documentId.split(":");
            if (parts.length != 2) {
                return null;
            }
            Uri contentUri;
            if ("image".equals(parts[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(parts[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(parts[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }
            // "video:45" queries the video table for the row whose _id is "45", passed as a
            // selection argument.
            return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{parts[1]});
        }
        // Other document providers get the same data column lookup as a plain content uri.
        return queryDataColumn(context, uri, null, null);
    }

    /**
     * The MediaStore data column (the file path) of the uri's row, or null.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Providers without a data column throw here.
            e.printStackTrace();
        } finally {
            CloseUtils.closeCursor(cursor);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeCursor(cursor);
        }
        if (TextUtils.isEmpty(name)) {
            // Without a display name the copy is named "shared_" followed by the current time in
            // milliseconds.
            name = "shared_" + System.currentTimeMillis();
        }
        File dir = new File(IoUtils.getCacheDirectory(context), "import");
        dir.mkdirs();
        // Replacing slashes keeps a name like "a/b.jpg" inside the import folder as "a_b.jpg"; a
        // file of the same name from an earlier copy is overwritten.
        File file = new File(dir, name.replace('/', '_'));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            // A provider may return null here; no file has been created yet, so nothing needs
            // deleting.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // The partial copy is removed so no truncated file is left behind under that name.
            file.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
