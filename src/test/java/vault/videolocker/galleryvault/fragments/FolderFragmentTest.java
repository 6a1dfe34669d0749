/*
 * Exercises the vault home's folder list end to end: the default folders, creating a folder
 * through the name dialog, hiding a file into it, and the count and new-count badges. It then
 * covers renaming, unhiding all of a folder's files, and deleting every folder until the empty
 * view shows. The helpers share the home field: refresh reloads the FolderFragment in R.id.body
 * and waits for its loading flag to clear, typeName fills and confirms the newest dialog, and
 * folderMenu opens a row's more menu and clicks an item in it. home must be set by openHome before
 * any helper runs.
 */
package vault.videolocker.galleryvault.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vault.videolocker.galleryvault.VaultTestSupport.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;

/**
 * V6: the vault home lists the folders with count and "+N new", creates, renames and deletes a
 * folder, and unhides all the files of a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

    /**
     * Assigned at the start of the test; every helper reads it.
     */
    private FileExplorerActivity home;

    @Before
    public void setUp() {
        grantStorage();
    }

    /**
     * hide works outside the screen, so the list shows the newly hidden file only after this
     * reload.
     */
    private void refresh() throws Exception {
        FolderFragment fragment = (FolderFragment) home.getSupportFragmentManager().findFragmentById(R.id.body);
        fragment.onRefresh();
        // Waiting until the fragment's loading flag clears means the rows on screen come from this
        // reload.
        waitFor(() -> !fragment.loading.get());
    }

    private void typeName(String name) {
        // The dialog is taken as the latest one shown, so this must run right after the click that
        // opened the name dialog.
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.file_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void folderMenu(String folder, int item) {
        row(home, R.id.recycler_view, folder).findViewById(R.id.more).performClick();
        // The item is looked up in the dialog the more button opened, not in the row itself.
        latestDialog().findViewById(item).performClick();
    }

    @Test
    public void foldersAreCreatedFilledRenamedUnhiddenAndDeleted() throws Exception {
        home = openHome(null);
        // Every tab of the bottom bar shows its title.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.bottom_nav_view)).getChildAt(0);
        // Each bottom tab passes if either its small or its large label is readable.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            assertTrue(readable((TextView) tab.findViewById(com.google.android.material.R.id.smallLabel))
                    || readable((TextView) tab.findViewById(com.google.android.material.R.id.largeLabel)));
        }
        assertNotNull(row(home, R.id.recycler_view, home.getString(R.string.action_download)));
        assertNotNull(row(home, R.id.recycler_view, home.getString(R.string.photo)));

        home.findViewById(R.id.create_folder).performClick();
        typeName("Trips");
        waitFor(() -> row(home, R.id.recycler_view, "Trips") != null);
        // The new folder is looked up by name with a4=1; exactly one such row means the create ran
        // once.
        List<List<String>> folder = rows("SELECT id FROM Folders WHERE a1=? AND a4=1", "Trips");
        assertEquals(1, folder.size());
        int id = Integer.parseInt(folder.get(0).get(0));

        byte[] content = "clip".getBytes();
        File video = makeFile("Movies/beach.mp4", content);
        hide(id, video);
        refresh();
        View trips = row(home, R.id.recycler_view, "Trips");
        assertEquals("1", ((TextView) trips.findViewById(R.id.count)).getText().toString());
        // The count is 1 and the new count "+1" because the folder has not been opened since the
        // file went in.
        assertEquals("+1", ((TextView) trips.findViewById(R.id.new_count)).getText().toString());
        assertTrue(readable((TextView) trips.findViewById(R.id.name)));
        assertTrue(readable((TextView) trips.findViewById(R.id.new_count)));
        assertFalse(video.exists());
        String hidden = rows("SELECT a1 FROM Files WHERE a3=?", String.valueOf(id)).get(0).get(0);
        assertTrue(hidden.contains("/.xvideovault/.private/"));

        // Opened once, the folder has nothing new; renamed, it still has nothing new.
        trips.performClick();
        // Idling the main looper lets opening the folder finish before going back, so the opening
        // is recorded before the rename.
        ShadowLooper.idleMainLooper();
        home.getOnBackPressedDispatcher().onBackPressed();
        folderMenu("Trips", R.id.rename);
        typeName("Holidays");
        waitFor(() -> row(home, R.id.recycler_view, "Holidays") != null);
        // The rename keeps the same id and changes only a1, so the folder's opened state carries
        // over and the new count stays hidden after the refresh.
        assertEquals(1, rows("SELECT id FROM Folders WHERE id=? AND a1='Holidays'", String.valueOf(id)).size());
        refresh();
        assertFalse(row(home, R.id.recycler_view, "Holidays").findViewById(R.id.new_count).isShown());

        folderMenu("Holidays", R.id.unlock);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unhiding the whole folder restores the bytes at the original path, removes the hidden
        // copy and empties the Files table.
        waitFor(() -> video.exists());
        assertArrayEquals(content, Files.readAllBytes(video.toPath()));
        assertFalse(new File(hidden).exists());
        waitFor(() -> rows("SELECT id FROM Files").isEmpty());

        folderMenu("Holidays", R.id.delete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(home, R.id.recycler_view, "Holidays") == null);
        // Deleting the now empty folder removes its Folders row, and the old name Trips must not
        // reappear.
        assertTrue(rows("SELECT id FROM Folders WHERE id=?", String.valueOf(id)).isEmpty());
        assertNull(row(home, R.id.recycler_view, "Trips"));

        // With every folder deleted the empty view shows; a load that ends while Settings is on
        // top leaves it for the folder screen's return.
        for (String name : new String[] {home.getString(R.string.action_download), home.getString(R.string.video),
                home.getString(R.string.photo)}) {
            // The default folders can be deleted too; each deletion is waited out before the next
            // so latestDialog refers to the right menu.
            folderMenu(name, R.id.delete);
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> row(home, R.id.recycler_view, name) == null);
        }
        waitFor(() -> home.findViewById(R.id.folder_empty_view) != null && home.findViewById(R.id.folder_empty_view).isShown());
        FolderFragment folders = (FolderFragment) home.getSupportFragmentManager().findFragmentById(R.id.body);
        // Settings goes on top before the refresh, so the load finishes while the folder screen is
        // hidden; after back, the empty view must still show.
        tab(home, R.id.action_settings);
        folders.onRefresh();
        waitFor(() -> !folders.loading.get());
        ShadowLooper.idleMainLooper();
        home.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(home.findViewById(R.id.folder_empty_view).isShown());
    }
}
