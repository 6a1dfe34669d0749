/*
 * Drives the browser's settings, help guide, video-site grid, quit screen and download dialogs
 * through Robolectric. Each screen is built from the Intent the previous one recorded on its
 * shadow, not from a launcher. Every test binds the download services first. Most then open a
 * MainActivity and submit an address with browserOn. Results are read back from shared state: the
 * settings store, the history behind the app component, the tab holder and the dialogs the shadows
 * captured. Order matters where one screen writes state another reads, such as settings written
 * before the browser's onResume runs.
 */
package browser.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.five.activity.HelpActivity;
import browser.videodownloader.five.activity.QuitConfirmAdActivity;
import browser.videodownloader.five.activity.VideoSiteActivity;
import browser.videodownloader.view.WebViewBrowser;

import defaults.downloader.BrowserSettings;
import defaults.downloader.HelpPageFragment;
import defaults.downloader.SettingsActivity;
import defaults.downloader.download.DownloadTestBase;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.VaultTestSupport;

/**
 * B4 settings, B5 help guide, video sites and quit, B6 the browser's dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreensTest {

    /**
     * Runs before every test, so each MainActivity built afterwards finds the services that
     * DownloadTestBase.bindServices sets up.
     */
    @Before
    public void bind() {
        DownloadTestBase.bindServices();
    }

    /**
     * Builds a fully set-up MainActivity, puts url in the search field and fires IME_ACTION_GO as
     * the keyboard would, so the current tab is asked to load it. No page-finished callback is
     * sent, so a caller that needs the visit recorded must fire it itself.
     */
    private static MainActivity browserOn(String url) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.search);
        search.setText(url);
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        return activity;
    }

    /**
     * Clicks the row at position in the list inside R.id.settings_container, reached through the
     * framework FragmentManager rather than the support one. It then idles the main looper so the
     * preference's handlers have run before the caller asserts. Positions are list rows, so the
     * same number means a different preference on another settings page.
     */
    private static void clickPreference(android.app.Activity activity, int position) {
        ListView list = activity.getFragmentManager().findFragmentById(R.id.settings_container).getView().findViewById(android.R.id.list);
        shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * B4: the menu opens the settings; cookies and desktop site switch, the privacy page clears
     * the history.
     */
    @Test
    public void settingsScreens() throws Exception {
        MainActivity browser = browserOn("http://localhost/a");
        WebViewBrowser tab = browser.getTabHolder().getCurrentTab();
        // The shadow WebView never calls its client, so onPageFinished is fired by hand; this
        // records the visit, which gives the privacy page a history entry to clear.
        shadowOf(tab).getWebViewClient().onPageFinished(tab, "http://localhost/a");
        BrowserTest.waitIo();
        // The menu item does not change the screen in place: it starts an activity, and that
        // Intent is taken from the shadow to build the real settings screen.
        shadowOf(browser).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // A second BrowserSettings over the same context reads the stored preferences the screen
        // writes, so each click shows up in the asserts.
        BrowserSettings settings = new BrowserSettings(settingsScreen);

        // After one click on row 0, cookies read as disabled.
        clickPreference(settingsScreen, 0);
        assertFalse(settings.getCookiesEnabled());
        // On this first page, row 1 sets the user agent choice, which then reads 2.
        clickPreference(settingsScreen, 1);
        assertEquals(2, settings.getUserAgentChoice());

        // Row 2 opens another settings page, and there row 1 is the entry that clears the history,
        // so the same position is clicked again.
        clickPreference(settingsScreen, 2);
        clickPreference(settingsScreen, 1);
        assertTrue(BrowserApp.getAppComponent().provideService().getHistory().isEmpty());

        // Back in the browser, the tab takes the new user agent, the menu ticks it and cookies are refused.
        browser.onResume();
        // The resumed browser applies the new settings through posted work, so waitIo lets that
        // run before the tab and the menu are checked.
        BrowserTest.waitIo();
        // The user agent choice made in settings reaches the tab that was already open as
        // DESKTOP_USER_AGENT.
        assertEquals(defaults.downloader.WebViewHelper.DESKTOP_USER_AGENT, tab.getSettings().getUserAgentString());
        assertTrue(shadowOf(browser).getOptionsMenu().findItem(R.id.agent_desktop).isChecked());
        // CookieManager is a single process-wide instance, so this checks the global cookie
        // setting, not one tab's.
        assertFalse(android.webkit.CookieManager.getInstance().acceptCookie());
    }

    /**
     * Collects the R.id.number text of every help page fragment that has a view at this moment.
     * Fragments without a view are skipped, so the set holds only the pages the pager keeps
     * attached, not all four.
     */
    private static Set<String> pageNumbers(HelpActivity help) {
        Set<String> numbers = new HashSet<>();
        for (Fragment fragment : help.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HelpPageFragment && fragment.getView() != null) {
                numbers.add(((TextView) fragment.getView().findViewById(R.id.number)).getText().toString());
            }
        }
        return numbers;
    }

    /**
     * B5: the four-page guide pages with "next" and closes on the last; recreated pages keep their
     * own numbers.
     */
    @Test
    public void helpGuide() {
        // The controller is kept so the activity can later be recreated, as after a configuration
        // change.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity help = controller.get();
        // Presses next on pages 0, 1 and 2 in turn, each moving the pager one page on, so it ends
        // on index 3, the last of four.
        for (int i = 0; i < 3; i++) {
            Fragment page = ((androidx.fragment.app.FragmentStatePagerAdapter) help.viewPager.getAdapter()).getItem(i);
            page.getView().findViewById(R.id.next).performClick();
            // Idling after each click lets the page change finish before the next page's button is
            // pressed.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, help.viewPager.getCurrentItem());
        // Only the pages labelled 2, 3 and 4 have views on the last page, so 1 is absent from the
        // set.
        assertEquals(new HashSet<>(java.util.Arrays.asList("2", "3", "4")), pageNumbers(help));

        // Recreation restores the fragments from saved state; each must show its own number again
        // rather than a shared or default one.
        help = controller.recreate().get();
        assertEquals(new HashSet<>(java.util.Arrays.asList("2", "3", "4")), pageNumbers(help));
        for (Fragment fragment : help.getSupportFragmentManager().getFragments()) {
            View page = fragment.getView();
            // Finds the restored page showing 4 and presses its next button; on the last page this
            // closes the guide instead of paging.
            if (page != null && ((TextView) page.findViewById(R.id.number)).getText().toString().equals("4")) {
                page.findViewById(R.id.next).performClick();
            }
        }
        assertTrue(help.isFinishing());
    }

    /**
     * B5: the video-site grid opens the tapped site in the browser; back on the first page quits.
     */
    @Test
    public void videoSitesAndQuit() {
        MainActivity browser = browserOn("http://localhost/a");
        // The video sites button starts a separate activity, whose Intent is replayed to build it.
        browser.findViewById(R.id.video_sites).performClick();
        Intent open = shadowOf(browser).getNextStartedActivity();
        VideoSiteActivity sites = Robolectric.buildActivity(VideoSiteActivity.class, open).setup().get();
        GridView grid = sites.findViewById(R.id.grid_view);
        // Layout is run first so the grid has sized children; the width check below confirms cell
        // 3 was really laid out.
        VaultTestSupport.layout(sites);
        View vimeo = grid.getChildAt(3);
        assertTrue(vimeo.getWidth() > 0);
        // Position and id are both 3, to match the cell held in vimeo.
        grid.performItemClick(vimeo, 3, 3);
        // Tapping a site closes the grid screen at once, before the browser has acted on the
        // choice.
        assertTrue(sites.isFinishing());
        // Idling for one second of looper time lets any delayed work from the tap run; the site
        // opens in a new tab, taking the count from 1 to 2.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, browser.getTabHolder().size());
        assertEquals("https://vimeo.com", shadowOf(browser.getTabHolder().getCurrentTab()).getLastLoadedUrl());

        // The new tab cannot go back, so back does not navigate the tab: it starts the quit screen
        // and finishes the browser.
        browser.onBackPressed();
        ShadowLooper.idleMainLooper();
        Intent quit = shadowOf(browser).getNextStartedActivity();
        assertEquals(QuitConfirmAdActivity.class.getName(), quit.getComponent().getClassName());
        assertTrue(browser.isFinishing());
        // the quit screen waits: its top area cancels, its quit button quits
        QuitConfirmAdActivity cancel = Robolectric.buildActivity(QuitConfirmAdActivity.class, quit).setup().get();
        assertFalse(cancel.isFinishing());
        cancel.findViewById(R.id.view_top).performClick();
        assertTrue(cancel.isFinishing());
        QuitConfirmAdActivity confirm = Robolectric.buildActivity(QuitConfirmAdActivity.class, quit).setup().get();
        assertFalse(confirm.isFinishing());
        confirm.findViewById(R.id.tv_quit).performClick();
        assertTrue(confirm.isFinishing());
    }

    /**
     * B6: the download button on a page without videos says so and can report the site; on
     * YouTube it shows the tip; a removable card as storage is warned about first.
     */
    @Test
    public void dialogs() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is marked removable before the browser starts, so the first press of the
        // download button shows the removable-card warning before any other dialog.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        MainActivity browser = browserOn("http://localhost/nothing");
        browser.findViewById(R.id.link_count).performClick();
        android.app.AlertDialog warn = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The warning's text includes the app name from resources.
        assertTrue(((TextView) warn.findViewById(R.id.tv_warn_content)).getText().toString().contains(app.getString(R.string.app_name)));
        warn.findViewById(R.id.tv_confirm).performClick();

        // Confirming the warning leads to the no-video dialog. That is an AppCompat dialog, so it
        // is read through ShadowDialog, not ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog noVideo = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noVideo.isShowing());
        // Report opens a form filled with the current page's host only, here localhost without the
        // path, and closes the no-video dialog.
        noVideo.findViewById(R.id.report_to_us).performClick();
        androidx.appcompat.app.AlertDialog report = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("localhost", ((TextView) report.findViewById(R.id.url)).getText().toString());
        assertFalse(noVideo.isShowing());

        // On a video-site watch address, the same button shows a platform AlertDialog with a tip
        // that names the site, not the no-video dialog.
        browser.loadUrl("https://m.youtube.com/watch?v=abc", false);
        browser.findViewById(R.id.link_count).performClick();
        android.app.AlertDialog tip = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertTrue(((TextView) tip.findViewById(R.id.tv_cannot_download)).getText().toString().contains("YouTube"));
    }
}
