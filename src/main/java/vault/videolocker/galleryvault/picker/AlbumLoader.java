/*
 * Runs two MediaStore queries on one new thread, videos then photos, turns each into a list of
 * AlbumInfo grouped by parent folder, and posts both lists to the main thread in one Runnable.
 * Each row becomes a MediaFileInfo with path, name, type, size, modified time and width, height
 * and, for videos, duration. Rows arrive newest first and albums sit in a LinkedHashMap, so album
 * order follows each album's newest file. A query that fails partway returns the albums built
 * before the failure, possibly none.
 */
package vault.videolocker.galleryvault.picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import defaults.filehider.CloseUtils;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.content.MediaFileInfo;
import vault.videolocker.galleryvault.content.MetadataInfo;

/**
 * Reads the device's videos and photos from MediaStore on a background thread and groups them
 * into albums by folder, the most recent first. The listener is called on the main thread, videos
 * first.
 */
public class AlbumLoader {

    public interface AlbumLoadListener {
        void onVideoAlbumsLoaded(List<AlbumInfo> albums);

        void onPhotoAlbumsLoaded(List<AlbumInfo> albums);
    }

    public static void loadAlbums(final Context context, final AlbumLoadListener listener) {
        new Thread() {
            @Override
            public void run() {
                final List<AlbumInfo> videos = query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
                final List<AlbumInfo> photos = query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
                // Both callbacks run in the same main-thread task, so video albums always arrive
                // before photo albums, and neither is called until both queries have finished.
                MyApplication.myApplication().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoAlbumsLoaded(videos);
                        listener.onPhotoAlbumsLoaded(photos);
                    }
                });
            }
        }.start();
    }

    private static List<AlbumInfo> query(Context context, Uri uri, boolean video) {
        // Column order matters: the reads below use fixed indexes 0 to 5, and duration exists at
        // index 5 only in the video projection.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT};
        Map<String, AlbumInfo> albums = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose path is not a regular file on disk, are skipped.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                File file = new File(path);
                MediaFileInfo info = new MediaFileInfo();
                info.setPath(path);
                info.setName(file.getName());
                // Videos get media type 1 and photos 2.
                info.setMediaType(video ? 1 : 2);
                info.size = cursor.getLong(1);
                // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, so 5
                // becomes 5000.
                info.setDateTaken(cursor.getLong(2) * 1000);
                info.setMetadata(video ? new MetadataInfo(cursor.getInt(3), cursor.getInt(4), cursor.getLong(5))
                        : new MetadataInfo(cursor.getInt(3), cursor.getInt(4)));
                String folder = file.getParent();
                AlbumInfo album = albums.get(folder);
                if (album == null) {
                    // Albums are keyed by full folder path but named by its last segment, so two
                    // folders with the same name in different places stay separate albums.
                    album = new AlbumInfo(new File(folder).getName());
                    albums.put(folder, album);
                }
                album.files.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeCursor(cursor);
        }
        return new ArrayList<>(albums.values());
    }
}
