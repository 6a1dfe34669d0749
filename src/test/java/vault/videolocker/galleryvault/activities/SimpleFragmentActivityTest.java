package vault.videolocker.galleryvault.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vault.videolocker.galleryvault.VaultTestSupport.*;

import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import browser.videodownloader.five.activity.DownloadingActivity;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.content.FolderInfo;
import vault.videolocker.galleryvault.fragments.FolderFragment2;

/**
 * V14: from the vault home's downloads tab, the finished-files tip opens the shortcut (1542) to the
 * vault's Download folder, with the files hidden there.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleFragmentActivityTest {

    @Test
    public void shortcutShowsTheDownloadFolder() throws Exception {
        grantStorage();
        FileExplorerActivity home = openHome(null);
        String download = home.getString(R.string.action_download);
        hide(folderId(download), makeFile("Download/song.mp4", "song".getBytes()));
        // Android connects FileDownloader's declared service when the downloads page binds it.
        shadowOf(home.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(home, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        tab(home, R.id.btn_downloading);
        DownloadingActivity downloads = Robolectric.buildActivity(DownloadingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        downloads.findViewById(R.id.finished_tips).performClick();
        SimpleFragmentActivity shortcut = Robolectric.buildActivity(SimpleFragmentActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();

        Fragment body = shortcut.getSupportFragmentManager().findFragmentById(R.id.body);
        assertTrue(body instanceof FolderFragment2);
        FolderInfo folder = body.getArguments().getParcelable(FolderFragment2.ARG_FOLDER);
        assertEquals(4, folder.type);
        assertEquals(download, folder.name);
        waitFor(() -> row(shortcut, R.id.recycler_view, "song.mp4") != null);
    }
}
