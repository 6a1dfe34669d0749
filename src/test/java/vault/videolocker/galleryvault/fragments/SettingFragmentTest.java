/*
 * Drives SettingFragment in two hosts: from the vault home's settings menu, and in the
 * SimpleFragmentActivity that open() builds with the "fgmFGM" extra. Each test taps rows with
 * PinScreens.click and checks what the taps stored in SharedPrefrence, DefaultSharedPreferences,
 * BrowserSettings or UserPrefs. It also checks which activity each row started and what the rows
 * show. History and cookie clearing finish off the main thread, so those steps are awaited with
 * VaultTestSupport.waitFor on their toast text.
 */
package vault.videolocker.galleryvault.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vault.videolocker.galleryvault.VaultTestSupport.waitFor;
import static vault.videolocker.galleryvault.fragments.PinScreens.click;
import static vault.videolocker.galleryvault.fragments.PinScreens.shown;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import browser.videodownloader.activity.MainActivity;
import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.five.activity.HelpActivity;
import defaults.downloader.BrowserSettings;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.UiConstants;
import defaults.filehider.UserPrefs;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.VaultTestSupport;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.activities.SettingWebViewActivity;
import vault.videolocker.galleryvault.activities.SimpleFragmentActivity;
import vault.videolocker.galleryvault.receiver.DeviceAdminResultReceiver;

/**
 * V12: the settings screen, opened from the vault home's menu (the vault rows) and as the downloads
 * page opens it, SimpleFragmentActivity(1541) (the browser rows and the rules), driven by taps on its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the full create-to-resume lifecycle, so the rows are bound before the first
     * click.
     */
    private SimpleFragmentActivity open() {
        return Robolectric.buildActivity(SimpleFragmentActivity.class,
                new Intent(app, SimpleFragmentActivity.class).putExtra("fgmFGM", 1541)).setup().get();
    }

    /**
     * Takes the next recorded start from the activity's shadow; it returns null when nothing was
     * started, which the language test relies on.
     */
    private static Intent nextStarted(FragmentActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }


    /** Types into the latest input dialog and presses its action button. */
    private static void type(String text) {
        // Finds the dialog's EditText through VaultTestSupport.findEditText on the decor view,
        // then confirms with the positive button and idles so the save and the row update run.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        VaultTestSupport.findEditText(input.getWindow().getDecorView()).setText(text);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void vaultRowsOpenTheirScreensAndPages() throws Exception {
        // The feature flag and detected hardware make the fingerprint row usable, while no
        // fingerprint is enrolled yet.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        VaultTestSupport.grantStorage();
        FileExplorerActivity activity = VaultTestSupport.openHome(null);
        VaultTestSupport.menu(activity, R.id.setting);
        assertTrue(shown(activity) instanceof SettingFragment);
        assertEquals("Version 1.0",
                ((TextView) activity.findViewById(R.id.version)).getText().toString());

        // Fingerprint on with none enrolled: stored, then the dialog's cancel turns it off again.
        click(activity, R.id.finger_enable);
        // Switching on stores the flag at once; because no finger is enrolled, a dialog follows
        // whose negative button unchecks the switch and clears the flag again.
        assertTrue(SharedPrefrence.getSharedPrefrence(app).getBoolean("qmIoCeBW", false));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.finger_enable_switch)).isChecked());
        assertFalse(SharedPrefrence.getSharedPrefrence(app).getBoolean("qmIoCeBW", true));

        // Rows and ids are paired by index; each tap must start SettingWebViewActivity with a
        // "content" extra equal to the row's name.
        String[] rows = {"Help", "Policy", "Legal"};
        int[] ids = {R.id.help, R.id.policy, R.id.legal};
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            Intent page = nextStarted(activity);
            assertEquals(SettingWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(rows[i], page.getStringExtra("content"));
        }
        click(activity, R.id.feedback);
        // The feedback dialog is dismissed so it is not still open when the prevent-loss page asks
        // its own question.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Prevent file loss: activating asks the system for device admin; once it is on, the
        // page offers to switch it off.
        click(activity, R.id.prevent_file_lost_layout);
        // The fragment is kept so the device-admin result can be delivered to it directly.
        Fragment preventLost = shown(activity);
        assertTrue(preventLost instanceof PreventLostFragment);
        click(activity, R.id.prevent_uninstall_btn);
        // Confirming starts the system's ACTION_ADD_DEVICE_ADMIN screen naming
        // DeviceAdminResultReceiver as the admin component.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent admin = nextStarted(activity);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        ComponentName receiver = new ComponentName(app, DeviceAdminResultReceiver.class);
        assertEquals(receiver, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Making the DevicePolicyManager shadow report the receiver as active matches the state
        // after the user approves; the result is then handed to the fragment with request code
        // 2439 and RESULT_OK.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(receiver);
        preventLost.onActivityResult(2439, android.app.Activity.RESULT_OK, null);
        // With the admin active, only the off button is visible, and the stored "SgyYkmgJ" flag is
        // now true.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prevent_uninstall_off_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.prevent_uninstall_btn).getVisibility());
        assertTrue(DefaultSharedPreferences.getBoolean("SgyYkmgJ", false));
    }

    @Test
    public void browserRowsSaveTheirSettingsAndClearData() throws Exception {
        // One history row is inserted before the screen opens, so clearing history can later be
        // checked by a row count of zero.
        ContentValues visit = new ContentValues();
        visit.put("url", "http://example.test/");
        visit.put("time", 1L);
        BrowserApp.getAppComponent().provideService().getWritableDatabase().insert("history", null, visit);
        SimpleFragmentActivity activity = open();
        BrowserSettings settings = new BrowserSettings(app);

        // The switch is read before the tap; after it, getUseMobileData equals the old state, so a
        // checked Wi-Fi-only switch becomes mobile data allowed.
        boolean wifiOnly = ((SwitchCompat) activity.findViewById(R.id.sc_wifi)).isChecked();
        click(activity, R.id.rl_download_wifi);
        assertEquals(wifiOnly, UserPrefs.getInstance(app).getUseMobileData());
        // Ad-block starts off here: one tap enables it and the row's label reads on.
        click(activity, R.id.rl_ad_block);
        assertTrue(settings.isAdBlockEnabled());
        assertEquals(activity.getString(R.string.on), ((TextView) activity.findViewById(R.id.tv_ad_block)).getText().toString());
        click(activity, R.id.rl_save_password);
        assertFalse(settings.isSavePassword());

        // Item 0 of the engine list asks for a custom URL; the index 0, the URL and the label
        // "custom_url: <url>" are all checked.
        click(activity, R.id.rl_search_engine);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        type("http://search.test/?q=");
        assertEquals(0, settings.getSearchEngineIndex());
        assertEquals("http://search.test/?q=", settings.getCustomSearchEngine());
        assertEquals(activity.getString(R.string.custom_url) + ": http://search.test/?q=",
                ((TextView) activity.findViewById(R.id.tv_search_engine)).getText().toString());

        click(activity, R.id.ll_home_page);
        // Item 2 of the home-page list asks for a URL, which is stored and shown as typed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        type("http://home.test/");
        assertEquals("http://home.test/", settings.getHomePage());
        assertEquals("http://home.test/", ((TextView) activity.findViewById(R.id.tv_home_page)).getText().toString());

        click(activity, R.id.rl_clear_cache);
        // Clearing the cache toasts right away; history and cookies first need a confirmation and
        // then toast when the background work ends.
        assertEquals(activity.getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.rl_clear_history);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.message_clear_history).equals(ShadowToast.getTextOfLatestToast()));
        // The history table is read only after the toast, when the clearing has run.
        assertEquals(0, DatabaseUtils.queryNumEntries(BrowserApp.getAppComponent().provideService().getReadableDatabase(), "history"));
        click(activity, R.id.rl_clear_cookies);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.message_cookies_cleared).equals(ShadowToast.getTextOfLatestToast()));

        click(activity, R.id.tv_howto_download);
        assertEquals(HelpActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void languageChoiceIsStoredAppliedAndRestartsTheApp() {
        SimpleFragmentActivity activity = open();
        click(activity, R.id.language);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The list holds one entry more than LANGUAGE_NAMES: item 0 is the device language, and
        // item i stores index i - 1. Item 4 therefore stores 3, applies "fr" and restarts through
        // MainActivity.
        assertEquals(UiConstants.LANGUAGE_NAMES.length + 1, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(4);
        ShadowLooper.idleMainLooper();
        assertEquals(3, SharedPrefrence.getLanguageIndex(app));
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // The language already chosen only closes the dialog; the first entry goes back to the
        // device language.
        activity = open();
        // The reopened screen shows LANGUAGE_NAMES[3], the name for the stored index.
        assertEquals(UiConstants.LANGUAGE_NAMES[3], ((TextView) activity.findViewById(R.id.language_tv_desc)).getText().toString());
        click(activity, R.id.language);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ShadowLooper.idleMainLooper();
        // Choosing the language already stored starts nothing, hence the null.
        assertNull(nextStarted(activity));
        click(activity, R.id.language);
        // Item 0 stores -1 and sets the app's locale back to the system one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(-1, SharedPrefrence.getLanguageIndex(app));
        assertEquals(Resources.getSystem().getConfiguration().locale.getLanguage(),
                app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void rowsShowTheStoredFlags() {
        // Allowing mobile data must leave the Wi-Fi-only switch unchecked.
        UserPrefs.getInstance(app).setUseMobileData(true);
        SharedPrefrence.getSharedPrefrence(app).edit().putBoolean("qmIoCeBW", true).apply();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // Hardware is reported but no finger is enrolled, so the stored flag alone cannot turn the
        // switch on.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        SimpleFragmentActivity activity = open();
        // Mobile data allowed means "Wi-Fi only" is off; the flag alone, without an enrolled
        // finger, leaves fingerprint unlock off; the prevent-loss row warns until its page was seen.
        assertFalse(((SwitchCompat) activity.findViewById(R.id.sc_wifi)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.finger_enable_switch)).isChecked());
        // Index 2 of getCompoundDrawables is the right-hand drawable, the warning shown beside the
        // row.
        assertNotNull(((TextView) activity.findViewById(R.id.prevent_file_lost)).getCompoundDrawables()[2]);

        // Enrolling one fingerprint and setting "SgyYkmgJ" turns the switch on and removes the
        // warning on the next open.
        fingerprints.setDefaultFingerprints(1);
        DefaultSharedPreferences.setBoolean("SgyYkmgJ", true);
        activity = open();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.finger_enable_switch)).isChecked());
        assertNull(((TextView) activity.findViewById(R.id.prevent_file_lost)).getCompoundDrawables()[2]);
    }
}
