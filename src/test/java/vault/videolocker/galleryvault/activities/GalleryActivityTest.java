/*
 * Runs one photo through the gallery from the vault home. Three files are hidden into the Photo
 * folder and the middle one is opened. The pager, info dialog, share, unhide, move and delete are
 * then used in turn. Each step checks the title of the photo shown, the files on storage and the
 * Files table rows, using waitFor for the vault's worker threads.
 */
package vault.videolocker.galleryvault.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vault.videolocker.galleryvault.VaultTestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import defaults.filehider.IoUtils;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.gallery.ShowImagesViewPager;

/**
 * V10: a photo opened in a folder pages through the folder's photos; info, share, move, unhide and
 * delete act on the photo shown.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void setUp() {
        grantStorage();
    }

    @Test
    public void galleryShowsSharesMovesUnhidesAndDeletes() throws Exception {
        FileExplorerActivity home = openHome(null);
        String photos = home.getString(R.string.photo);
        String videos = home.getString(R.string.video);
        byte[] bytes = "one".getBytes();
        // Each file gets different contents so the copies can be told apart; only one's bytes are
        // compared later.
        File one = makeFile("DCIM/a1.jpg", bytes);
        File two = makeFile("DCIM/a2.jpg", "two".getBytes());
        File three = makeFile("DCIM/a3.jpg", "three".getBytes());
        hide(folderId(photos), one, two, three);
        row(home, R.id.recycler_view, photos).performClick();
        waitFor(() -> row(home, R.id.recycler_view, "a2.jpg") != null);
        row(home, R.id.recycler_view, "a2.jpg").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The gallery is built from the intent the folder screen started.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        TextView title = (TextView) gallery.findViewById(R.id.app_video_title);
        ShowImagesViewPager pager = (ShowImagesViewPager) gallery.findViewById(R.id.vp_images);
        assertEquals("a2.jpg", title.getText().toString());
        // Page 0 is a1, the first of the three photos.
        pager.setCurrentItem(0);
        assertEquals("a1.jpg", title.getText().toString());

        gallery.findViewById(R.id.info).performClick();
        AlertDialog info = (AlertDialog) latestDialog();
        assertEquals("a1.jpg", ((TextView) info.findViewById(R.id.value_name)).getText().toString());
        assertEquals("jpg", ((TextView) info.findViewById(R.id.value_format)).getText().toString());
        info.dismiss();

        // share hands on a copy without the header
        gallery.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("a1.jpg", shared.getLastPathSegment());
        File copy = new File(new File(IoUtils.getCacheDirectory(gallery), "share"), "a1.jpg");
        // The shared copy in the cache's share folder matches the original bytes.
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // The stored path in column a1 is read before unhiding, because the row is removed
        // afterwards.
        String hiddenOne = rows("SELECT a1 FROM Files WHERE a2=?", one.getPath()).get(0).get(0);
        gallery.findViewById(R.id.unlock).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unhiding writes the file back to its original path with the same bytes and drops the
        // stored copy and its row.
        waitFor(() -> one.exists());
        assertArrayEquals(bytes, Files.readAllBytes(one.toPath()));
        assertFalse(new File(hiddenOne).exists());
        waitFor(() -> rows("SELECT id FROM Files WHERE a2=?", one.getPath()).isEmpty());
        // With a1 gone from the list, the pager shows a2, the photo that followed it.
        assertEquals("a2.jpg", title.getText().toString());

        gallery.findViewById(R.id.move).performClick();
        pickFolder(videos);
        // A move only changes the row's a3 to the Video folder's id, and the test waits until the
        // worker has written it.
        waitFor(() -> rows("SELECT a3 FROM Files WHERE a2=?", two.getPath()).get(0).get(0)
                .equals(String.valueOf(folderId(videos))));
        // a2 has left this folder, so a3 is now shown.
        assertEquals("a3.jpg", title.getText().toString());

        String hiddenThree = rows("SELECT a1 FROM Files WHERE a2=?", three.getPath()).get(0).get(0);
        gallery.findViewById(R.id.delete).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the only remaining photo finishes the gallery.
        waitFor(gallery::isFinishing);
        assertFalse(new File(hiddenThree).exists());
        assertTrue(rows("SELECT id FROM Files WHERE a2=?", three.getPath()).isEmpty());
        assertFalse(three.exists());
    }
}
