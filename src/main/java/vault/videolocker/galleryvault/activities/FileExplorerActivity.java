/*
 * Hosts the vault's screens in R.id.body, starting with FolderFragment, and gives those fragments
 * helpers for the shared toolbar, tab bar and theme. The static currentScreen and currentPage are
 * process-wide and are never written in this class. screenName only changes the name that
 * AppActivity logs on each resume.
 */
package vault.videolocker.galleryvault.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import defaults.LogEvents;
import defaults.filehider.DefaultSharedPreferences;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.AppActivity;
import vault.videolocker.galleryvault.fragments.FolderFragment;

/**
 * The vault home, opened by PinCodeActivity with the PIN screen's extras: it shows FolderFragment,
 * which gets those extras (a shared file's path "aNQ8uc8v" and type "7GbFHtJB") as arguments.
 */
public class FileExplorerActivity extends AppActivity {

    /**
     * The vault screen last resumed ("Folder", "Setting", "Password", ...).
     */
    public static String currentScreen;

    /**
     * The PIN-flow page last resumed ("IndexPage", "Email").
     */
    public static String currentPage;

    /**
     * Null until setScreenName is called; getScreenName then falls back to the class name.
     */
    private String screenName;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_simple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // FolderFragment, and replacing it would throw away the restored fragment and its state.
        if (savedInstanceState == null) {
            FolderFragment fragment = new FolderFragment();
            // The whole extras bundle is passed on, or null when the intent has none.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.body, fragment).commit();
        }
    }

    @Override
    public String getScreenName() {
        return screenName != null ? screenName : super.getScreenName();
    }

    /**
     * Names the screen now shown in this activity and logs it.
     */
    public void setScreenName(String name) {
        screenName = name;
        // Logged at once, and again on every later resume, because AppActivity.onResume logs
        // getScreenName.
        LogEvents.logScreenEvent(name, "Show");
    }

    /**
     * Remembers that a feature page has been seen: its key is stored in the default preferences,
     * where Settings checks it (e.g. "SgyYkmgJ" for prevent-file-loss) to drop its hint.
     */
    public void onFeatureOpened(String key) {
        DefaultSharedPreferences.setBoolean(key, true);
    }

    /**
     * Shows or hides the home's tab bar (the folder screen's bottom navigation).
     */
    public void setTabBarVisible(boolean visible) {
        View tabBar = findViewById(R.id.bottom_nav_view);
        // Layouts that lack the tab bar simply skip this.
        if (tabBar != null) {
            tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Puts the toolbar back in its home state (app name, no up arrow) and rebuilds the menu.
     */
    public void refreshToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setSubtitle(null);
            actionBar.setTitle(R.string.app_name);
        }
        // Makes onCreateOptionsMenu run again so the menu matches the home state.
        supportInvalidateOptionsMenu();
    }

    /**
     * Colours the toolbar again from the current theme's primary colour.
     */
    public void refreshTheme() {
        Toolbar toolbar = getToolbar();
        TypedValue value = new TypedValue();
        // resolveAttribute returns false when the theme lacks colorPrimary, and the toolbar then
        // keeps its colour; otherwise value.data holds the resolved colour.
        if (toolbar != null && getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)) {
            toolbar.setBackgroundColor(value.data);
        }
    }
}
