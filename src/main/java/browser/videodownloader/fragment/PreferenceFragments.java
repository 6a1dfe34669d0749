/*
 * Builds its preference screen in code rather than from XML: two checkboxes and one link, each
 * mapped directly onto BrowserSettings. The checkboxes are not persistent, so their checked state
 * is read from settings on each creation and every change is written back only through the
 * listeners. The privacy entry replaces this fragment in R.id.settings_container and adds the step
 * to the back stack, so back returns here.
 */
package browser.videodownloader.fragment;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.BrowserSettings;

import javax.inject.Inject;

import vault.videolocker.galleryvault.R;

/**
 * The first page of the browser settings: cookies, desktop site, and the way to the privacy page
 * (PrivacySettingsFragment). Its settings field is filled through the app component (see
 * PreferenceFragmentMemberInjector) before the fragment is created.
 */
public class PreferenceFragments extends PreferenceFragment {
    @Inject
    BrowserSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate and before any use of settings below.
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        CheckBoxPreference cookies = new CheckBoxPreference(getActivity());
        cookies.setPersistent(false);
        cookies.setTitle(R.string.settings_cookies);
        cookies.setChecked(settings.getCookiesEnabled());
        cookies.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the new checked state as a Boolean. Returning true lets the checkbox
                // show it.
                settings.setCookiesEnabled((Boolean) newValue);
                return true;
            }
        });
        screen.addPreference(cookies);
        CheckBoxPreference desktop = new CheckBoxPreference(getActivity());
        desktop.setPersistent(false);
        desktop.setTitle(R.string.settings_desktop);
        // The desktop site is user-agent choice 2, so any other stored choice shows as unchecked.
        desktop.setChecked(settings.getUserAgentChoice() == 2);
        desktop.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // For example, unchecking stores 1, so a previous choice other than 1 or 2 is
                // replaced by 1.
                settings.setUserAgentChoice((Boolean) newValue ? 2 : 1);
                return true;
            }
        });
        screen.addPreference(desktop);
        Preference privacy = new Preference(getActivity());
        privacy.setTitle(R.string.settings_privacy);
        privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses the platform fragment manager because PreferenceFragment is a platform
                // fragment. The container id must exist in the host activity's layout.
                getFragmentManager().beginTransaction().replace(R.id.settings_container, new PrivacySettingsFragment())
                        .addToBackStack(null).commit();
                return true;
            }
        });
        screen.addPreference(privacy);
        setPreferenceScreen(screen);
    }
}
