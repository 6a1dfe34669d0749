/*
 * Hosts the settings fragments in settings_container through the platform fragment manager. Any
 * sub-screen on that manager's back stack is popped first, by both the back key and the up arrow,
 * before the activity itself is left.
 */
package defaults.downloader;

import android.app.Application;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.fragment.PreferenceFragments;

import javax.inject.Inject;

import vault.videolocker.galleryvault.R;

/**
 * The browser's settings screen: PreferenceFragments, whose "privacy" entry opens
 * PrivacySettingsFragment. Its fields are filled through the app component (see
 * MultiServiceInjector) before the activity is created.
 */
public class SettingsActivity extends AppCompatActivity {
    @Inject
    Application application;
    @Inject
    BrowserSettings browserSettings;
    @Inject
    DownloadRepository downloadRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BrowserApp.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Skipped on recreation, when the fragment manager has already restored the fragment and
        // its state; replacing it then would reset that state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settings_container, new PreferenceFragments()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it pops a sub-screen first, the same as the back
            // key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Checked on the platform fragment manager, the one holding PreferenceFragments, not the
        // support one.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
