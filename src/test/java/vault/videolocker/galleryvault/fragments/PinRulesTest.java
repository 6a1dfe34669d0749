/*
 * Drives PinCodeActivity through its set, change and unlock flows with the PinScreens helpers,
 * which type digits, tap views and idle the main looper. Each screen is opened with an intent
 * carrying the "_mode" extra. Each test then checks titles, toasts, dialogs, the fragment in the
 * body and the values stored in DefaultSharedPreferences. Those stored values carry over between
 * screens opened in the same test, so savePinAndEmail must run before the screen that reads them.
 * The recovery test starts local PinRecoveryServer instances and points the stored recovery URL at
 * each one in turn, so every network outcome ends in its own dialog title.
 */
package vault.videolocker.galleryvault.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vault.videolocker.galleryvault.fragments.PinScreens.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.MessageHelper;
import defaults.filehider.PinRecoveryApi;
import defaults.filehider.PinRecoveryServer;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.activities.PinCodeActivity;

/**
 * The rules the PIN screens rest on: PIN match, the three-try rule, the modes, and each answer
 * of the recovery server.
 */
@RunWith(RobolectricTestRunner.class)
public class PinRulesTest {

    /**
     * open() builds and sets up the activity from this intent; only the mode number picks the
     * flow, and in these tests 2 sets a PIN, 1 changes it and 4 unlocks.
     */
    private static PinCodeActivity pinScreen(int mode) {
        return open(new Intent(app(), PinCodeActivity.class).putExtra("_mode", mode));
    }

    /**
     * The title text is how the tests tell which entry step the keypad is on.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pin_title)).getText().toString();
    }

    @Test
    public void pinMustBeTypedTheSameTwice() {
        // Setting a PIN takes two matching entries; "1234" then "4321" gives set_pin_error, the
        // title falls back to set_pin and no PIN is stored.
        PinCodeActivity set = pinScreen(2);
        click(set, R.id.btn_set_pin);
        type(set, "1234");
        assertEquals(set.getString(R.string.set_pin_again), title(set));
        type(set, "4321");
        assertEquals(set.getString(R.string.set_pin_error), ShadowToast.getTextOfLatestToast());
        assertEquals(set.getString(R.string.set_pin), title(set));
        assertTrue(shown(set) instanceof PasswordFragment);
        assertFalse(PasswordFragment.hasPin());

        // Changing takes the current PIN, then the new one twice; "5678" against "8765" fails, the
        // title stays on the second step and the value savePinAndEmail stored is still "1234".
        savePinAndEmail("1234", "me@example.org");
        PinCodeActivity change = pinScreen(1);
        type(change, "1234");
        type(change, "5678");
        type(change, "8765");
        assertEquals(change.getString(R.string.modify_pin_error), ShadowToast.getTextOfLatestToast());
        assertEquals(change.getString(R.string.modify_pin_new), title(change));
        assertEquals("1234", DefaultSharedPreferences.getString("KR5fc69u", null));
    }

    @Test
    public void threeWrongTriesOfferForgotOrContactUs() {
        savePinAndEmail("1234", "me@example.org");
        PinCodeActivity unlock = pinScreen(4);
        // The forgot link is still hidden after two wrong tries and appears only on the third, so
        // the rule triggers at exactly three.
        type(unlock, "1111");
        type(unlock, "2222");
        assertEquals(View.INVISIBLE, unlock.findViewById(R.id.pin_forgot).getVisibility());
        type(unlock, "3333");
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.pin_forgot).getVisibility());

        // In change mode the same three wrong tries swap the body to EmailFragment instead of
        // showing the forgot link.
        PinCodeActivity change = pinScreen(1);
        type(change, "1111");
        type(change, "2222");
        type(change, "3333");
        assertTrue(shown(change) instanceof EmailFragment);

        // Without a recovery e-mail: the error dialog, whose contact-us opens the feedback dialog.
        DefaultSharedPreferences.setString("ybPDq755", null);
        // With the e-mail key cleared but the PIN still stored, the third wrong try must open an
        // error dialog instead.
        unlock = pinScreen(4);
        type(unlock, "1111");
        type(unlock, "2222");
        // The latest dialog may be null here, because no dialog has been created yet in this part
        // of the test.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        type(unlock, "3333");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(unlock.getString(R.string.pin_error_dialog), shadowOf(error).getMessage().toString());
        // The negative button is contact-us; after idling, the latest dialog is the feedback one,
        // found by its suggest_feedback_et field. The forgot link stays hidden because there is no
        // address to recover to.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.suggest_feedback_et));
        assertEquals(View.INVISIBLE, unlock.findViewById(R.id.pin_forgot).getVisibility());
    }

    @Test
    public void modesPickTheScreenAndTheEmailSteps() {
        // start() on a first run shows IndexFragment; the intent it starts is read back from the
        // application shadow and built by open().
        PinCodeActivity.start(app());
        PinCodeActivity first = open(shadowOf(app()).getNextStartedActivity());
        assertTrue(shown(first) instanceof IndexFragment);

        // The e-mail step: Next, then Done for the second entry; an unusable address is refused.
        click(first, R.id.btn_set_pin);
        type(first, "1234");
        type(first, "1234");
        // After the PIN is confirmed, the first e-mail entry shows Next in the toolbar and hides
        // Done.
        Menu menu = first.getToolbar().getMenu();
        assertTrue(menu.findItem(R.id.next).isVisible());
        assertFalse(menu.findItem(R.id.done).isVisible());
        // An address that fails the format check puts email_format_error on the TextInputLayout
        // and the step stays on the first entry.
        enterEmail(first, "not an address");
        TextInputLayout layout = first.findViewById(R.id.email_text_layout);
        assertEquals(first.getString(R.string.email_format_error), layout.getError().toString());
        // A valid address moves to the second entry, where Done replaces Next. A second address
        // that differs (".com" against ".org") sets email_error, and the PIN is still not stored.
        enterEmail(first, "me@example.org");
        ShadowLooper.idleMainLooper();
        assertTrue(menu.findItem(R.id.done).isVisible());
        assertFalse(menu.findItem(R.id.next).isVisible());
        enterEmail(first, "me@example.com");
        assertEquals(first.getString(R.string.email_error), layout.getError().toString());
        assertFalse(PasswordFragment.hasPin());

        // An address picked from the device's accounts is typed once.
        shadowOf(AccountManager.get(app())).addAccount(new Account("dev@example.org", "com.google"));
        // Account path: get_email starts a chooser for a result. The returned KEY_ACCOUNT_NAME
        // fills email_text, and one Done with that text ends setup, opens FileExplorerActivity and
        // stores the address.
        PinCodeActivity again = pinScreen(2);
        click(again, R.id.btn_set_pin);
        type(again, "4444");
        type(again, "4444");
        click(again, R.id.get_email);
        // The chooser is recorded, not shown, so its answer is fed back by hand through
        // receiveResult on the same intent.
        Intent chooser = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(again).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "dev@example.org"));
        ShadowLooper.idleMainLooper();
        enterEmail(again, ((TextView) again.findViewById(R.id.email_text)).getText().toString());
        assertEquals(FileExplorerActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("dev@example.org", DefaultSharedPreferences.getString("ybPDq755", null));

        // Once a PIN is stored, start() opens PasswordFragment titled pin_enter instead of the
        // first-run screen.
        PinCodeActivity.start(app());
        PinCodeActivity unlock = open(shadowOf(app()).getNextStartedActivity());
        assertTrue(shown(unlock) instanceof PasswordFragment);
        assertEquals(unlock.getString(R.string.pin_enter), title(unlock));
    }

    @Test
    public void aCenteredMessageShowsItsOwnTextAfterAPlainOne() {
        // A centered toast, two plain ones, then a centered one whose text matches a plain one
        // that came before it. The latest toast must still be centered and carry that text.
        MessageHelper.showCenteredToast("centered before");
        MessageHelper.showToast(R.string.set_pin_error);
        MessageHelper.showToast(R.string.modify_pin_error);
        MessageHelper.showCenteredToast(app().getString(R.string.modify_pin_error));
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertEquals(app().getString(R.string.modify_pin_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Three wrong PINs, "forgot", then the e-mail typed and sent; gives the answer's dialog.
     */
    private static AlertDialog recover(String typedEmail) throws InterruptedException {
        // Relies on a PIN and e-mail already being stored, so that the three wrong tries in
        // forgot() lead to the e-mail field.
        PinCodeActivity unlock = pinScreen(4);
        forgot(unlock);
        enterEmail(unlock, typedEmail);
        AlertDialog answer = (AlertDialog) awaitResultDialog();
        // Dismissing matters because awaitResultDialog only accepts a showing dialog; left open,
        // this answer would satisfy the next call before its own request returns.
        answer.dismiss();
        return answer;
    }

    @Test
    public void eachRecoveryAnswerReachesItsDialog() throws Exception {
        // createTempFile then delete gives a fresh path with no file; the file's absence later
        // shows that nothing was written to the outbox.
        File outbox = File.createTempFile("outbox", ".mbox");
        outbox.delete();
        PinRecoveryServer server = new PinRecoveryServer(outbox, "example.org");
        // This server's outbox sits in a directory that is never created; its answer yields the
        // email_wrong_server title below.
        PinRecoveryServer broken = new PinRecoveryServer(new File(outbox.getPath() + ".missing", "outbox"));
        // start(0) lets the system pick a free port and returns it.
        int port = server.start(0);
        int brokenPort = broken.start(0);
        int closedPort;
        // Binding and then closing a socket yields a port with no listener, used for the
        // network-failure case.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            String url = "http://localhost:%d/pin/retrieve";
            // Every request goes to the URL stored under KEY_RECOVERY_URL, so changing this value
            // between steps switches servers without reopening anything but the PIN screen.
            DefaultSharedPreferences.setString(PinRecoveryApi.KEY_RECOVERY_URL, String.format(url, port));

            // Typed e-mail differs from the stored one: no request, contact-us offered.
            savePinAndEmail("1234", "me@example.org");
            // The typed address differs from the stored one, so no request is sent: contact_us
            // appears and the outbox is still missing.
            PinCodeActivity unlock = pinScreen(4);
            forgot(unlock);
            enterEmail(unlock, "you@example.org");
            assertEquals(View.VISIBLE, unlock.findViewById(R.id.contact_us).getVisibility());
            assertFalse(outbox.exists());

            // The stored address's domain differs from the "example.org" the server was built
            // with; its answer gives email_wrong_email with a contact-us button, and still no mail
            // is written.
            savePinAndEmail("1234", "me@elsewhere.test");
            AlertDialog answer = recover("me@elsewhere.test");
            assertEquals(app().getString(R.string.email_wrong_email), shadowOf(answer).getTitle().toString());
            assertEquals(app().getString(R.string.contact_us),
                    answer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertFalse(outbox.exists());

            // Same flow against the server whose outbox directory is missing: the title becomes
            // email_wrong_server.
            DefaultSharedPreferences.setString(PinRecoveryApi.KEY_RECOVERY_URL, String.format(url, brokenPort));
            answer = recover("me@elsewhere.test");
            assertEquals(app().getString(R.string.email_wrong_server), shadowOf(answer).getTitle().toString());

            // Against the closed port the request cannot connect, which maps to email_wrong_net.
            DefaultSharedPreferences.setString(PinRecoveryApi.KEY_RECOVERY_URL, String.format(url, closedPort));
            answer = recover("me@elsewhere.test");
            assertEquals(app().getString(R.string.email_wrong_net), shadowOf(answer).getTitle().toString());
        } finally {
            // Both servers are stopped even when an assertion above fails, so their ports are
            // released.
            server.stop();
            broken.stop();
        }
    }
}
