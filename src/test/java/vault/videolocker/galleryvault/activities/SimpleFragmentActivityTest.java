package vault.videolocker.galleryvault.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.content.FolderInfo;
import vault.videolocker.galleryvault.fragments.FolderFragment2;

/**
 * V14: the shortcut the downloads page opens (1542) shows the vault's Download folder, made on
 * first use.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleFragmentActivityTest {

    @Test
    public void shortcutShowsTheDownloadFolder() {
        Activity downloads = Robolectric.setupActivity(Activity.class);
        SimpleFragmentActivity.startFragment(downloads, 1542, true);
        Intent next = shadowOf(downloads).getNextStartedActivity();
        SimpleFragmentActivity shortcut = Robolectric.buildActivity(SimpleFragmentActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment body = shortcut.getSupportFragmentManager().findFragmentById(R.id.body);
        assertTrue(body instanceof FolderFragment2);
        FolderInfo folder = body.getArguments().getParcelable(FolderFragment2.ARG_FOLDER);
        assertEquals(4, folder.type);
        assertEquals(shortcut.getString(R.string.action_download), folder.name);
    }
}
