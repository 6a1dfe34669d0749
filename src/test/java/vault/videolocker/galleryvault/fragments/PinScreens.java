/*
 * Helpers for the PIN tests, each standing for one user step and then idling Robolectric's main
 * looper, so posted UI work is done before the caller asserts. open() builds PinCodeActivity from
 * an intent; type(), click() and enterEmail() press keys and views; shown() reports the fragment
 * in the body. awaitResultDialog() polls for the answer to the recovery request, which arrives
 * from a background request rather than the looper alone. savePinAndEmail writes straight to
 * DefaultSharedPreferences and must run before the screen that reads those keys is opened.
 */
package vault.videolocker.galleryvault.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import defaults.filehider.DefaultSharedPreferences;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.VaultTestSupport;
import vault.videolocker.galleryvault.activities.PinCodeActivity;
import vault.videolocker.galleryvault.activities.SplashActivity2;

/**
 * What a user does on the PIN screens: start the app from the launcher, type on the keypad and
 * in the e-mail field.
 */
public final class PinScreens {

    /**
     * Index equals digit: type() maps a char c to KEYS[c - '0'], so '7' gives index 7 and key_7.
     */
    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A null email leaves any stored address untouched, so a test can replace only the PIN.
     */
    public static void savePinAndEmail(String pin, String email) {
        DefaultSharedPreferences.setString("KR5fc69u", pin);
        if (email != null) {
            DefaultSharedPreferences.setString("ybPDq755", email);
        }
    }

    /**
     * The launcher, then the PIN screen it opens.
     */
    public static PinCodeActivity launch() {
        // Uses the package manager's launch intent for this package, so the launcher activity is
        // the one the manifest declares.
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /**
     * The launcher activity started with the intent (e.g. a shared file), then the PIN screen it
     * opens. A start is a fresh process: the activity tracker registers with this application.
     */
    public static PinCodeActivity launch(Intent start) {
        // Clearing the recorded starts first makes getNextStartedActivity below return the start
        // caused by this launch and not an earlier one.
        VaultTestSupport.freshLockTracker();
        shadowOf(app()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity2.class, start).setup();
        // Advances the main looper by one second, so work the splash posts with a delay of up to a
        // second runs before its started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return open(shadowOf(app()).getNextStartedActivity());
    }

    static PinCodeActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume; the idle after it lets the
        // fragments it posts settle.
        PinCodeActivity activity = Robolectric.buildActivity(PinCodeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Only digits are allowed; any other character indexes outside KEYS and throws.
     */
    public static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
            // Idling after every key lets the screen handle each digit, such as the fourth one
            // ending an entry, before the next press.
            ShadowLooper.idleMainLooper();
        }
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Types the e-mail and presses the keyboard's Done key.
     */
    static void enterEmail(Activity activity, String email) {
        EditText field = activity.findViewById(R.id.email_text);
        field.setText(email);
        // Calling onEditorAction with IME_ACTION_DONE runs the field's editor-action listener as
        // the keyboard's Done key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    static Fragment shown(FragmentActivity activity) {
        // Returns whatever sits in the body container, or null when no fragment is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.body);
    }

    /**
     * Waits for the recovery request's answer: a dialog other than the progress dialog.
     */
    static Dialog awaitResultDialog() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds. Sleeping lets the request thread finish,
        // and idling delivers its posted result. The progress dialog is skipped because it shows
        // while the request is pending.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer from the recovery server");
    }

    private PinScreens() {
    }

    /** Three wrong PINs on the unlock screen, then "forgot". */
    static void forgot(Activity unlock) {
        // Three different wrong PINs reach the three-try rule only if none of them is the stored
        // PIN; the tests store "1234".
        type(unlock, "1111");
        type(unlock, "2222");
        type(unlock, "3333");
        click(unlock, R.id.pin_forgot);
    }
}
