/*
 * Builds its screen in code: one checkbox tied to the save-password flag of BrowserSettings, and
 * two actions that call BrowsingDataCleaner. The checkbox is not persistent, so its state is read
 * from settings on each creation and written back only through its listener. Each action runs its
 * clearing call inside the click handler, then shows a short toast that reuses the entry's own
 * title string.
 */
package browser.videodownloader.fragment;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.BrowserSettings;
import defaults.filehider.BrowsingDataCleaner;

import javax.inject.Inject;

import vault.videolocker.galleryvault.R;

/**
 * The privacy page of the browser settings: save form data, clear history, clear cookies. Its
 * settings field is filled through the app component (see PrivacySettingsFragmentMemberInjector)
 * before the fragment is created.
 */
public class PrivacySettingsFragment extends PreferenceFragment {
    @Inject
    BrowserSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate, so settings is ready when the checkbox reads it below.
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        CheckBoxPreference savePassword = new CheckBoxPreference(getActivity());
        savePassword.setPersistent(false);
        savePassword.setTitle(R.string.settings_save_passwords);
        savePassword.setChecked(settings.isSavePassword());
        savePassword.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the checkbox take the new state.
                settings.setSavePassword((Boolean) newValue);
                return true;
            }
        });
        screen.addPreference(savePassword);
        Preference history = new Preference(getActivity());
        history.setTitle(R.string.clear_history);
        history.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Runs on the main thread inside the click handler. The toast follows as soon as
                // this call returns.
                BrowsingDataCleaner.clearHistory(getActivity());
                Toast.makeText(getActivity(), R.string.clear_history, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        screen.addPreference(history);
        Preference cookies = new Preference(getActivity());
        cookies.setTitle(R.string.settings_clear_cookies);
        cookies.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // getActivity is read again at click time, so these calls use the activity the
                // fragment is attached to when tapped.
                BrowsingDataCleaner.clearCookies(getActivity());
                Toast.makeText(getActivity(), R.string.settings_clear_cookies, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        screen.addPreference(cookies);
        setPreferenceScreen(screen);
    }
}
