/*
 * Drives FileExplorerActivity through stop and restart with the lock tracker registered, checking
 * when a stop finishes the activity. It does not after ignoreActivity while "1234" is stored under
 * KR5fc69u, and it does once that value is null, with no activity being started.
 */
package defaults.filehider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import vault.videolocker.galleryvault.VaultTestSupport;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;

/**
 * When leaving the app does not bring the PIN screen back.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLockTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test needs a tracker registered with its own application, because the static instance
     * outlives a single test.
     */
    @Before
    public void freshProcess() {
        VaultTestSupport.freshLockTracker();
    }

    @Test
    public void noRelockForAnIgnoredTripOrWithoutAPin() {
        DefaultSharedPreferences.setString("KR5fc69u", "1234");
        ActivityController<FileExplorerActivity> home = Robolectric.buildActivity(FileExplorerActivity.class).setup();
        // A trip to a system screen, e.g. the fingerprint settings opened from Settings.
        ActivityLockTracker.getInstance().ignoreActivity(home.get());
        home.pause().stop();
        assertFalse(home.get().isFinishing());
        // Restarting and resuming lets the next pause and stop run as a new trip away from the
        // screen.
        home.restart().resume();

        // With no value under KR5fc69u, the stop below finishes the activity.
        DefaultSharedPreferences.setString("KR5fc69u", null);
        home.pause().stop();
        assertTrue(home.get().isFinishing());
        // Posted work runs here, so a start queued by the stop would show up in the next
        // assertion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
