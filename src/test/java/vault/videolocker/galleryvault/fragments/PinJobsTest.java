/*
 * Walks the vault's PIN flows from the screens a user starts on. The flows are first-run PIN and
 * e-mail setup, unlock by PIN or fingerprint, changing PIN and e-mail from Settings, PIN recovery
 * by e-mail through a local server, and the relock after leaving the app. Helpers imported from
 * PinScreens drive PinCodeActivity or the Settings fragment. Each test checks the stored
 * preference values and the next started activity. Where a confirmation is asked for, the PIN or
 * e-mail is entered twice.
 */
package vault.videolocker.galleryvault.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vault.videolocker.galleryvault.VaultTestSupport.grantStorage;
import static vault.videolocker.galleryvault.VaultTestSupport.openHome;
import static vault.videolocker.galleryvault.VaultTestSupport.tab;
import static vault.videolocker.galleryvault.fragments.PinScreens.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import defaults.filehider.ActivityLockTracker;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.PinRecoveryApi;
import defaults.filehider.PinRecoveryServer;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.activities.PinCodeActivity;

/**
 * The vault's PIN jobs V1 to V5, each from the screen a user starts on.
 */
@RunWith(RobolectricTestRunner.class)
public class PinJobsTest {

    /**
     * Robolectric removes the intent it returns, so calling this twice checks two different
     * starts.
     */
    private static String startedClass(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void v1FirstRunSetsPinAndEmailThenOpensTheVault() {
        PinCodeActivity pin = launch();
        click(pin, R.id.btn_set_pin);
        // The first entry sets the PIN and the second confirms it; only after the matching pair
        // does the e-mail fragment show.
        type(pin, "1234");
        type(pin, "1234");
        assertTrue(shown(pin) instanceof EmailFragment);
        // The e-mail is entered and confirmed the same way, and only then does the vault open; the
        // PIN and e-mail are then read back by their preference keys.
        enterEmail(pin, "me@example.org");
        enterEmail(pin, "me@example.org");

        assertEquals(FileExplorerActivity.class.getName(), startedClass(pin));
        assertEquals("1234", DefaultSharedPreferences.getString("KR5fc69u", null));
        assertEquals("me@example.org", DefaultSharedPreferences.getString("ybPDq755", null));
    }

    @Test
    public void v2UnlockWithThePinOrTheFingerprint() {
        savePinAndEmail("1234", "me@example.org");
        PinCodeActivity pin = launch();
        // A wrong PIN shows the pin_error toast and leaves the screen open; the right one starts
        // the home and finishes the PIN screen.
        type(pin, "1111");
        assertEquals(pin.getString(R.string.pin_error), ShadowToast.getTextOfLatestToast());
        type(pin, "1234");
        assertEquals(FileExplorerActivity.class.getName(), startedClass(pin));
        assertTrue(pin.isFinishing());

        // Fingerprint unlock, switched on in Settings, with an enrolled finger.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // The shadow reports hardware and one enrolled fingerprint, and together with the boolean
        // preference set next, a freshly launched screen shows the finger icon.
        FingerprintManager fingerprints = (FingerprintManager) app().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager finger = Shadow.extract(fingerprints);
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        DefaultSharedPreferences.setBoolean("qmIoCeBW", true);
        pin = launch();
        assertEquals(View.VISIBLE, pin.findViewById(R.id.ic_finger).getVisibility());
        // The looper is idled so the work of the authentication callback is done before the
        // started activity is read.
        finger.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertEquals(FileExplorerActivity.class.getName(), startedClass(pin));
    }

    @Test
    public void v3ChangePinAndEmailFromSettings() throws Exception {
        grantStorage();
        FileExplorerActivity home = openHome(null);
        tab(home, R.id.action_settings);
        assertTrue(shown(home) instanceof SettingFragment);

        // Changing the PIN asks for the current one first and then the new one twice; success
        // returns to SettingFragment with the modify_pin_success toast.
        click(home, R.id.modify_pin);
        type(home, "1234");
        type(home, "5678");
        type(home, "5678");
        assertEquals("5678", DefaultSharedPreferences.getString("KR5fc69u", null));
        assertEquals(home.getString(R.string.modify_pin_success), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof SettingFragment);

        click(home, R.id.modify_email);
        enterEmail(home, "new@example.org");
        enterEmail(home, "new@example.org");
        assertEquals("new@example.org", DefaultSharedPreferences.getString("ybPDq755", null));
        // Changing the e-mail leaves the stored PIN untouched.
        assertEquals("5678", DefaultSharedPreferences.getString("KR5fc69u", null));
        assertTrue(shown(home) instanceof SettingFragment);

        // Without a recovery e-mail the PIN changes all the same.
        DefaultSharedPreferences.setString("ybPDq755", null);
        // With the e-mail cleared, the same three entries still change the PIN.
        click(home, R.id.modify_pin);
        type(home, "5678");
        type(home, "1357");
        type(home, "1357");
        assertEquals("1357", DefaultSharedPreferences.getString("KR5fc69u", null));
        assertTrue(shown(home) instanceof SettingFragment);
    }

    @Test
    public void v4ForgotPinSendsItByEmail() throws Exception {
        // The local server writes each mail into this temp file; start(0) returns the port it
        // uses, which goes into the recovery URL.
        File outbox = File.createTempFile("outbox", ".mbox");
        PinRecoveryServer server = new PinRecoveryServer(outbox, "example.org");
        int port = server.start(0);
        try {
            // Pointing the recovery URL preference at the server makes the forgot flow send its
            // request there.
            DefaultSharedPreferences.setString(PinRecoveryApi.KEY_RECOVERY_URL, "http://localhost:" + port + "/pin/retrieve");
            savePinAndEmail("1234", "me@example.org");
            PinCodeActivity pin = launch();
            forgot(pin);
            enterEmail(pin, "me@example.org");

            // The result dialog is awaited because it only shows once the request has returned.
            AlertDialog answer = (AlertDialog) awaitResultDialog();
            assertEquals(pin.getString(R.string.email_sent_title), shadowOf(answer).getTitle().toString());
            String mail = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
            // The mailbox text must hold the To line for the saved address and the saved PIN in
            // its body.
            assertTrue(mail, mail.contains("To: me@example.org\n"));
            assertTrue(mail, mail.contains("Your vault PIN is: 1234"));
        } finally {
            // The server is stopped in finally so it does not outlive a failed assertion.
            server.stop();
        }
    }

    @Test
    public void v5LeavingTheAppAsksForThePinAgain() throws Exception {
        // The tracker must already exist from application start, since the relock below depends on
        // it.
        assertNotNull("the application starts the tracker", ActivityLockTracker.getInstance());
        savePinAndEmail("1234", "me@example.org");
        PinCodeActivity pin = launch();
        type(pin, "1234");
        ActivityController<FileExplorerActivity> home = Robolectric.buildActivity(FileExplorerActivity.class,
                shadowOf(pin).getNextStartedActivity()).setup();
        // Clearing the queued starts means the next start read below can only come from the
        // relock.
        shadowOf(app()).clearNextStartedActivities();

        // Pausing and stopping home makes it finish; after one second of looper time, a
        // PinCodeActivity is started with _mode 4.
        home.pause().stop();
        assertTrue(home.get().isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent relock = shadowOf(app()).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), relock.getComponent().getClassName());
        assertEquals(4, relock.getIntExtra("_mode", 0));
    }
}
