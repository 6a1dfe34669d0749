/*
 * Shares a file into the app with an ACTION_SEND intent, goes from launcher through PIN to the
 * vault home, picks the video folder from the dialog it shows, and checks the result. The file
 * must leave its place and get one Files row in that folder, with a hidden copy of the same bytes,
 * and the folder's count must read 1. All checks wait on conditions, not fixed times, since the
 * import finishes later.
 */
package vault.videolocker.galleryvault.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static vault.videolocker.galleryvault.VaultTestSupport.*;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vault.videolocker.galleryvault.R;

/**
 * V9: a video shared into the app goes launcher → PIN screen → vault home, which asks for a folder
 * and hides the video there.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedFileImportTest {

    @Before
    public void setUp() {
        // Storage access is granted first so the shared file can be read and moved.
        grantStorage();
    }

    @Test
    public void sharedVideoIsHiddenInTheChosenFolder() throws Exception {
        // Distinct bytes, so the copy check proves content and not just size.
        byte[] content = "shared clip".getBytes();
        File clip = makeFile("Download/clip.mp4", content);
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip));
        // launcher, PIN, then the vault home with the shared file's extras
        FileExplorerActivity home = openHome(share);
        // The folder name is the app's video string, used to pick the folder and find its row.
        String videos = home.getString(R.string.video);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        pickFolder(videos);

        // The source file disappearing marks the move as done.
        waitFor(() -> !clip.exists());
        // The row is found by the original path and the folder's id; its first column is read
        // below as the path of the hidden copy.
        List<List<String>> rows = rows("SELECT a1, a4, a7 FROM Files WHERE a2=? AND a3=?", clip.getPath(),
                String.valueOf(folderId(videos)));
        assertEquals(1, rows.size());
        assertEquals("clip.mp4", rows.get(0).get(1));
        assertEquals("1", rows.get(0).get(2));
        assertArrayEquals(content, Files.readAllBytes(new File(rows.get(0).get(0)).toPath()));
        // The folder's row in the list must come to show a count of 1.
        waitFor(() -> "1".equals(((TextView) row(home, R.id.recycler_view, videos).findViewById(R.id.count))
                .getText().toString()));
        assertFalse(home.isFinishing());
    }
}
