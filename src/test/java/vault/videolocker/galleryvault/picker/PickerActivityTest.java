/*
 * Runs the import flow end to end. DeviceMedia is registered as the MediaStore provider, so the
 * picker lists only the files the test made. The import button on the vault home yields the intent
 * PickerActivity is built from, and the picked files are imported into a chosen folder. The test
 * checks the picker's result, that the originals are gone, the Files rows and the bytes on disk.
 * It then hands the result back to the home so the folder row updates. DeviceMedia's static lists
 * are shared by all tests and cleared in setUp.
 */
package vault.videolocker.galleryvault.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vault.videolocker.galleryvault.VaultTestSupport.*;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;

/**
 * V8: from the vault home's import button, the picker lists the device's videos and photos by
 * album, and imports the picked ones into a chosen folder: they move into the private folder
 * (photos behind the header) and get their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    /** MediaStore as the device has it: the videos and photos the test made. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test fills them before the
         * picker queries.
         */
        static final List<File> videos = new ArrayList<>();
        static final List<File> photos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection, so any set of requested columns works.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A URI whose path contains "video" gets the video list; every other URI gets the
            // photo list.
            for (File file : uri.getPath().contains("video") ? videos : photos) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // DATA gives the path, SIZE the length, any other column 0; for run.mp4 with
                    // [DATA, SIZE, _ID] the row is [path, 5, 0].
                    row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? file.getPath()
                            : projection[i].equals(MediaStore.MediaColumns.SIZE) ? file.length() : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored and return nothing; the picker only reads from this provider.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Each test starts with empty lists and a freshly registered provider under
        // MediaStore.AUTHORITY.
        grantStorage();
        DeviceMedia.videos.clear();
        DeviceMedia.photos.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    @Test
    public void pickedVideoAndPhotoAreHiddenIntoTheChosenFolder() throws Exception {
        // Each album's name is its parent directory, "Trip" and "Camera", which current_dir is
        // checked against.
        File video = makeFile("Movies/Trip/run.mp4", "video".getBytes());
        byte[] photoBytes = "photo".getBytes();
        File photo = makeFile("DCIM/Camera/sun.jpg", photoBytes);
        DeviceMedia.videos.add(video);
        DeviceMedia.photos.add(photo);

        FileExplorerActivity home = openHome(null);
        String photos = home.getString(R.string.photo);
        home.findViewById(R.id.import_file).performClick();
        // The home starts the picker for a result; the same request intent builds the picker and
        // later carries the result back.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class, request.intent).setup();
        PickerActivity picker = controller.get();
        // Albums load asynchronously, so the row is awaited before it is checked or clicked.
        waitFor(() -> row(picker, R.id.video_recycler_view, "run.mp4") != null);
        assertEquals("Trip", ((TextView) picker.findViewById(R.id.current_dir)).getText().toString());
        row(picker, R.id.video_recycler_view, "run.mp4").performClick();

        TabLayout tabs = (TabLayout) picker.findViewById(R.id.tabLayout);
        // Tab 1 switches to photos; the video picked before stays in the selection.
        tabs.getTabAt(1).select();
        waitFor(() -> row(picker, R.id.photo_recycler_view, "sun.jpg") != null);
        assertEquals("Camera", ((TextView) picker.findViewById(R.id.current_dir)).getText().toString());
        row(picker, R.id.photo_recycler_view, "sun.jpg").performClick();
        TextView importButton = (TextView) picker.findViewById(R.id.btn_import);
        // The button counts both picks, one from each tab.
        assertEquals(picker.getString(R.string.import_) + " (2)", importButton.getText().toString());

        importButton.performClick();
        // The folder is picked by its photo name, which is also the name of its row on the home.
        pickFolder(photos);
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(picker.getString(R.string.lock_file_success, 2), result.getStringExtra(PickerActivity.EXTRA_RESULT_TEXT));

        assertFalse(video.exists());
        assertFalse(photo.exists());
        // Ordered by a7, the video row comes first; a1 holds the path of the stored file, read
        // back below.
        List<List<String>> rows = rows("SELECT a1, a5, a7 FROM Files WHERE a3=? ORDER BY a7",
                String.valueOf(folderId(photos)));
        assertEquals(2, rows.size());
        assertArrayEquals("video".getBytes(), Files.readAllBytes(new File(rows.get(0).get(0)).toPath()));
        assertEquals("1", rows.get(0).get(2));
        // the photo is copied behind the header (state 3)
        assertEquals("3", rows.get(1).get(1));
        byte[] hidden = Files.readAllBytes(new File(rows.get(1).get(0)).toPath());
        // The expected photo file is the header, pinned at 587 bytes, followed by the 5 photo
        // bytes: 592 bytes in all.
        byte[] header = readHeader(picker);
        assertEquals(587, header.length);
        byte[] expected = new byte[header.length + photoBytes.length];
        System.arraycopy(header, 0, expected, 0, header.length);
        System.arraycopy(photoBytes, 0, expected, header.length, photoBytes.length);
        assertArrayEquals(expected, hidden);

        // back on the home, the folder shows its two new files
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The folder row's count and new_count update only after the home reloads, hence the wait.
        waitFor(() -> "2".equals(((TextView) row(home, R.id.recycler_view, photos).findViewById(R.id.count))
                .getText().toString()));
        assertTrue(((TextView) row(home, R.id.recycler_view, photos).findViewById(R.id.new_count)).getText()
                .toString().equals("+2"));
    }

    private static byte[] readHeader(Activity activity) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(R.raw.lock_header_icon)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Copies in 1024-byte chunks until read reports no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
