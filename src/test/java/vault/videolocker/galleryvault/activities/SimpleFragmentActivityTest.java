/*
 * Follows a finished download from import into the vault through to the folder screen that lists
 * it, all inside Robolectric. The file is created under Download, wrapped in a DownloadInfo and
 * passed to MediaFileManager.importFile. The test then drives the home screen's downloading tab
 * and builds each next activity from the intent the previous one started. It checks that the
 * SimpleFragmentActivity hosts a DownloadFolderFragment whose folder argument names the download
 * folder and whose list shows the file.
 */
package vault.videolocker.galleryvault.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vault.videolocker.galleryvault.VaultTestSupport.*;

import androidx.fragment.app.Fragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import browser.videodownloader.five.activity.DownloadingActivity;
import defaults.downloader.download.DownloadInfo;
import defaults.downloader.download.DownloadTestBase;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.content.FolderInfo;
import vault.videolocker.galleryvault.content.MediaFileManager;
import vault.videolocker.galleryvault.fragments.DownloadFolderFragment;

/**
 * V14: a finished download is moved into the vault's Download folder; from the vault home's
 * downloads tab, the finished-files tip opens the shortcut (1542) to that folder, which lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleFragmentActivityTest {

    @Test
    public void shortcutShowsTheDownloadFolder() throws Exception {
        grantStorage();
        FileExplorerActivity home = openHome(null);
        String download = home.getString(R.string.action_download);
        // a finished download, handed to the vault as DownloadScheduler does
        File downloaded = makeFile("Download/song.mp4", "song".getBytes());
        DownloadInfo info = new DownloadInfo();
        // The directory and name come from the created file, so the import points at the real path
        // makeFile wrote.
        info.setFileDir(downloaded.getParent());
        info.setFileName(downloaded.getName());
        info.setTitle("song");
        info.setFileType(2);
        MediaFileManager.importFile(downloaded.getPath(), info);
        // The import moves the file out of its public place; waiting for the original to disappear
        // before opening any screen means the list later sees the imported file.
        waitFor(() -> !downloaded.exists());
        // Android connects FileDownloader's declared service when the downloads page binds it.
        DownloadTestBase.bindServices();
        // The tab click only queues an intent on home, and the DownloadingActivity is built from
        // that intent next; getNextStartedActivity must be read right after each click.
        tab(home, R.id.btn_downloading);
        DownloadingActivity downloads = Robolectric.buildActivity(DownloadingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        downloads.findViewById(R.id.finished_tips).performClick();
        SimpleFragmentActivity shortcut = Robolectric.buildActivity(SimpleFragmentActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();

        Fragment body = shortcut.getSupportFragmentManager().findFragmentById(R.id.body);
        assertTrue(body instanceof DownloadFolderFragment);
        // The folder is read back from the fragment's arguments, so these checks cover what the
        // shortcut passed rather than what the screen draws.
        FolderInfo folder = body.getArguments().getParcelable(DownloadFolderFragment.ARG_FOLDER);
        assertEquals(4, folder.type);
        assertEquals(download, folder.name);
        // The row lookup is retried because the fragment's list fills after setup returns.
        waitFor(() -> row(shortcut, R.id.recycler_view, "song.mp4") != null);
    }
}
