/*
 * Drives one hidden folder from the vault home through opening, unhiding, moving and deleting its
 * files. Three files are hidden into the video folder, that folder is opened from the home list,
 * and row clicks are checked against the intents they start. A video goes to PlayerActivity with
 * the hidden file's URI, and a photo goes to GalleryActivity with an index into the
 * SessionDataHolder list. Long-click selections with menu items then unhide, move and delete, each
 * checked both on disk and in the Files table. The steps run in order and each starts from the
 * list the previous one left.
 */
package vault.videolocker.galleryvault.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vault.videolocker.galleryvault.VaultTestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.activities.GalleryActivity;
import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.content.SessionDataHolder;

/**
 * V7: a folder opened from the vault home shows its files; a video opens the player, a photo the
 * gallery; selected files are unhidden, moved and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {

    @Before
    public void setUp() {
        // Storage access is granted before every test, since hiding and restoring write to
        // external storage.
        grantStorage();
    }

    @Test
    public void folderFilesOpenUnhideMoveAndDelete() throws Exception {
        FileExplorerActivity home = openHome(null);
        String videos = home.getString(R.string.video);
        String photos = home.getString(R.string.photo);
        File video = makeFile("Movies/dive.mp4", "video".getBytes());
        byte[] pictureBytes = "picture".getBytes();
        File picture = makeFile("DCIM/Camera/cat.jpg", pictureBytes);
        File other = makeFile("DCIM/Camera/dog.jpg", "dog".getBytes());
        // All three go into the video folder whatever their type, so this one folder mixes one
        // video and two photos.
        hide(folderId(videos), video, picture, other);

        row(home, R.id.recycler_view, videos).performClick();
        // The list fills asynchronously; waiting for the last row's name makes sure every row
        // exists before any click.
        waitFor(() -> row(home, R.id.recycler_view, "dog.jpg") != null);
        assertTrue(readable((android.widget.TextView) row(home, R.id.recycler_view, "dive.mp4").findViewById(R.id.name)));
        // The hidden path is read from column a1 of the Files row keyed by the original path in
        // a2; the player intent must carry this path, not the original one.
        String hiddenVideo = rows("SELECT a1 FROM Files WHERE a2=?", video.getPath()).get(0).get(0);

        row(home, R.id.recycler_view, "dive.mp4").performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(hiddenVideo)), play.getData());

        row(home, R.id.recycler_view, "dog.jpg").performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives an int extra that indexes into the shared media list; the list
        // holds 2 entries because only the two photos go into it, not the video.
        assertEquals("dog.jpg", SessionDataHolder.getMediaFileList().get(gallery.getIntExtra("xcjm32v8", -1)).getName());
        assertEquals(2, SessionDataHolder.getMediaFileList().size());

        // unhide
        row(home, R.id.recycler_view, "cat.jpg").performLongClick();
        shadowOf(home).clickMenuItem(R.id.unlock);
        // Unhiding writes the bytes back to the original path, and the Files row and the list row
        // then go away; each is waited on separately.
        waitFor(() -> picture.exists());
        assertArrayEquals(pictureBytes, Files.readAllBytes(picture.toPath()));
        waitFor(() -> rows("SELECT id FROM Files WHERE a2=?", picture.getPath()).isEmpty());
        waitFor(() -> row(home, R.id.recycler_view, "cat.jpg") == null);

        // move
        row(home, R.id.recycler_view, "dog.jpg").performLongClick();
        shadowOf(home).clickMenuItem(R.id.move);
        pickFolder(photos);
        waitFor(() -> row(home, R.id.recycler_view, "dog.jpg") == null);
        // After the move, a3 of dog.jpg's row holds the photo folder's id and the original is
        // still absent, so moving reassigns the folder without restoring the file.
        assertEquals(String.valueOf(folderId(photos)), rows("SELECT a3 FROM Files WHERE a2=?", other.getPath()).get(0).get(0));
        assertFalse(other.exists());

        // delete
        row(home, R.id.recycler_view, "dive.mp4").performLongClick();
        shadowOf(home).clickMenuItem(R.id.delete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting removes the row and the hidden copy and never restores the original.
        waitFor(() -> rows("SELECT id FROM Files WHERE a2=?", video.getPath()).isEmpty());
        assertFalse(new File(hiddenVideo).exists());
        assertFalse(video.exists());
        waitFor(() -> row(home, R.id.recycler_view, "dive.mp4") == null);
        // With its three files gone the folder shows its empty view; dog.jpg stays absent since it
        // now belongs to the photo folder.
        assertNotNull(home.findViewById(R.id.empty_view));
        assertTrue(home.findViewById(R.id.empty_view).isShown());
        assertNull(row(home, R.id.recycler_view, "dog.jpg"));
    }
}
