/*
 * Runs the browser end to end against a real HTTP server that serves one small HTML page at /page
 * on a free localhost port. startServer creates the server before each test and stopServer stops
 * it after, so each test gets a new port and a new page address. Tests type into the search field
 * and fire the WebView client callbacks by hand, since the shadow WebView loads nothing. They then
 * read shared state: the tab holder, the history and bookmarks behind the app component, and the
 * dialogs the shadows captured. waitIo is also used by BrowserScreensTest to let background writes
 * reach the main thread.
 */
package browser.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.view.WebViewBrowser;

import com.sun.net.httpserver.HttpServer;

import defaults.downloader.Bookmark;
import defaults.downloader.HistoryActivity;
import defaults.downloader.WebViewHelper;
import defaults.downloader.download.DownloadTestBase;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.VaultTestSupport;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;

/**
 * B1: the browser as a user drives it, on a page served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * A new server is created for every test and stopped after it.
     */
    private HttpServer server;
    private String page;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port, so a server left from an earlier run cannot
        // clash with this one; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler sends the fixed body with its exact byte length as the content length, then
        // closes the exchange, which ends the response.
        server.createContext("/page", exchange -> {
            byte[] body = "<html><head><title>Test page</title></head><body>hello</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port is known only once the server is bound, so page is built from the server's
        // actual address.
        page = "http://localhost:" + server.getAddress().getPort() + "/page";
        DownloadTestBase.bindServices();
    }

    @After
    public void stopServer() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Gives background work about one second of real time, in 20 steps of 50 ms, draining the main
     * looper after each step so callbacks posted from other threads run. It is a fixed wait, not a
     * condition: work slower than that is missed by the asserts that follow.
     */
    static void waitIo() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void browseWithAddressBarTabsMenuAndHistory() throws Exception {
        // The user opens the browser from the vault home's bottom bar.
        VaultTestSupport.grantStorage();
        // With null the vault home opens as usual; switching to the bottom bar's menu tab starts
        // the browser.
        FileExplorerActivity home = VaultTestSupport.openHome(null);
        VaultTestSupport.tab(home, R.id.menu_tab);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The controller is kept so the browser can be paused, stopped and destroyed later, which
        // is when the tabs are saved.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
        MainActivity activity = controller.get();
        EditText search = activity.findViewById(R.id.search);

        // Typing the page address (without scheme) loads it; the loaded page is recorded.
        search.setText(page.substring("http://".length()));
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        WebViewBrowser tab = activity.getTabHolder().getCurrentTab();
        assertEquals(page, shadowOf(tab).getLastLoadedUrl());
        // Both callbacks are fired by hand because the shadow WebView never calls its client; the
        // finished callback is what records the visit.
        shadowOf(tab).getWebViewClient().onPageStarted(tab, page, null);
        shadowOf(tab).getWebViewClient().onPageFinished(tab, page);
        waitIo();
        List<Bookmark> history = BrowserApp.getAppComponent().provideService().getHistory();
        // Index 0 holds the most recent visit, the only one so far.
        assertEquals(page, history.get(0).getUrl());

        // Words are searched with the chosen engine.
        search.setText("funny cats");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Text that is not an address becomes a query for the search engine, with the space
        // encoded as %20, not +.
        assertEquals("https://www.google.com/search?q=funny%20cats", shadowOf(tab).getLastLoadedUrl());

        // Menu: copy link, desktop site, new tab; the tab list switches back.
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the tab's URL in the first item of the clip.
        assertEquals(tab.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.agent_desktop);
        assertEquals(WebViewHelper.DESKTOP_USER_AGENT, tab.getSettings().getUserAgentString());
        // New tab adds a second tab and selects it, so the current index becomes 1.
        shadowOf(activity).clickMenuItem(R.id.action_new_tab);
        assertEquals(2, activity.getTabHolder().size());
        assertEquals(1, activity.getTabHolder().getCurrentIndex());
        activity.findViewById(R.id.tab_count).performClick();
        android.widget.ListView tabs = activity.findViewById(R.id.tab_list);
        // Tapping row 0 in the tab list makes the first tab current again.
        shadowOf(tabs).performItemClick(0);
        assertEquals(tab, activity.getTabHolder().getCurrentTab());

        // Share sends the page address.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser; the Intent wrapped in EXTRA_INTENT carries the URL as
        // EXTRA_TEXT.
        assertEquals(tab.getUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Back goes back in the tab while it can.
        shadowOf(tab).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(tab).getGoBackInvocations());

        // Pausing saves the tabs; a new browser screen reopens them.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, again.getTabHolder().size());
        assertEquals(tab.getUrl(), again.getTabHolder().getCurrentTab().getUrl());

        // The exit intent closes it.
        again.onNewIntent(new Intent(BrowserActivity.INTENT_ACTION_EXIT));
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
    }

    /**
     * Like browserOn in BrowserScreensTest, but also fires onPageFinished so the visit is
     * recorded. It does not wait for the history write, so callers call waitIo themselves.
     */
    private MainActivity openPage(String url) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.search);
        search.setText(url);
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        WebViewBrowser tab = activity.getTabHolder().getCurrentTab();
        shadowOf(tab).getWebViewClient().onPageFinished(tab, url);
        return activity;
    }

    /**
     * Cast to the platform AlertDialog, which the bookmark dialogs and long-press menus in these
     * tests are.
     */
    private static android.app.AlertDialog latestDialog() {
        return (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads every adapter item through String.valueOf, so asserts compare against each item's
     * toString text: a folder as [Work], a bookmark as title, newline, URL.
     */
    private static List<String> shown(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }


    /**
     * Calls the long-click listener directly, with a null view and the position as both position
     * and id. The list must already have a listener, and the handler must not need the view.
     */
    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /**
     * B2: add bookmarks (one in a folder), open them, edit and remove one, rename and remove the
     * folder, through the menu and the long-press menus.
     */
    @Test
    public void bookmarksAddOpenEditDeleteAndFolders() throws Exception {
        MainActivity activity = openPage(page);
        // The first bookmark gets the title Work page and the folder Work, so it is filed in that
        // folder.
        shadowOf(activity).clickMenuItem(R.id.action_add_bookmark);
        android.app.AlertDialog add = latestDialog();
        ((EditText) add.findViewById(R.id.bookmark_title)).setText("Work page");
        ((EditText) add.findViewById(R.id.bookmark_folder)).setText("Work");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIo();
        // The second keeps the proposed title, which shows as the page address, and gets URL
        // page?2 with no folder.
        shadowOf(activity).clickMenuItem(R.id.action_add_bookmark);
        add = latestDialog();
        ((EditText) add.findViewById(R.id.bookmark_url)).setText(page + "?2");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIo();

        shadowOf(activity).clickMenuItem(R.id.action_bookmarks);
        waitIo();
        ListView list = activity.findViewById(R.id.bookmark_list);
        // The top level lists the folder first, as [Work], then the loose bookmark.
        assertEquals(Arrays.asList("[Work]", page + "\n" + page + "?2"), shown(list));
        // Tapping the folder row opens it, and only its own bookmark is listed.
        shadowOf(list).performItemClick(0);
        waitIo();
        assertEquals(Arrays.asList("Work page\n" + page), shown(list));
        // Tapping that bookmark loads its URL in the current tab.
        shadowOf(list).performItemClick(0);
        assertEquals(page, shadowOf(activity.getTabHolder().getCurrentTab()).getLastLoadedUrl());

        // Edit from the long-press menu.
        activity.showBookmarks();
        waitIo();
        longPress(list, 0);
        // Item 5 of a bookmark's long-press menu opens a dialog with a title field; setting it and
        // confirming renames the bookmark.
        shadowOf(latestDialog()).clickOnItem(5);
        android.app.AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.bookmark_title)).setText("Renamed");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIo();
        assertEquals(Arrays.asList("Renamed\n" + page), shown(list));

        // Back leaves the folder; rename the folder, then remove it.
        activity.onBackPressed();
        waitIo();
        longPress(list, 0);
        // On a folder row, item 0 opens the rename dialog. Its field is found by searching the
        // decor view, because the test has no id for it.
        shadowOf(latestDialog()).clickOnItem(0);
        android.app.AlertDialog rename = latestDialog();
        VaultTestSupport.findEditText(rename.getWindow().getDecorView()).setText("Jobs");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIo();
        // The renamed folder stays first and now reads [Jobs].
        assertEquals("[Jobs]", shown(list).get(0));
        longPress(list, 0);
        // Item 1 on a folder row removes it. Its bookmark goes too, since only the loose bookmark
        // is left at the top level.
        shadowOf(latestDialog()).clickOnItem(1);
        waitIo();
        assertEquals(Arrays.asList(page + "\n" + page + "?2"), shown(list));

        // Remove the last bookmark.
        longPress(list, 0);
        // On a bookmark row, item 4 removes it, which empties the list.
        shadowOf(latestDialog()).clickOnItem(4);
        waitIo();
        assertTrue(shown(list).isEmpty());
    }

    /**
     * B3: pages are recorded as they load, listed latest first, opened, removed one by one and
     * cleared.
     */
    @Test
    public void historyListedOpenedDeletedAndCleared() throws Exception {
        MainActivity browser = openPage(page);
        // each visit is written on its own io thread: let the first land first
        waitIo();
        WebViewBrowser tab = browser.getTabHolder().getCurrentTab();
        // A second finished callback with another URL on the same tab records a second visit.
        shadowOf(tab).getWebViewClient().onPageFinished(tab, page + "?second");
        waitIo();
        shadowOf(browser).clickMenuItem(R.id.action_history);
        Intent open = shadowOf(browser).getNextStartedActivity();
        // HistoryActivity is built from the Intent the menu started, and waitIo lets its list load
        // before it is read.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        waitIo();
        ListView list = history.findViewById(R.id.history_list);
        // Each row reads title, newline, URL, so part 1 is the URL; the latest visit is listed
        // first.
        assertEquals(page + "?second", shown(list).get(0).split("\n")[1]);
        assertEquals(2, list.getAdapter().getCount());

        // Tapping the older row does not load the page itself. It starts an Intent, and handing
        // that to the browser's onNewIntent loads page in the current tab.
        shadowOf(list).performItemClick(1);
        Intent reopen = shadowOf(history).getNextStartedActivity();
        browser.onNewIntent(reopen);
        assertEquals(page, shadowOf(browser.getTabHolder().getCurrentTab()).getLastLoadedUrl());

        // A long press removes a history row at once, with no menu to confirm.
        longPress(list, 0);
        waitIo();
        assertEquals(1, list.getAdapter().getCount());
        // The menu item with id 1 clears what is left, both from the list and from the stored
        // history.
        shadowOf(history).clickMenuItem(1);
        waitIo();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(BrowserApp.getAppComponent().provideService().getHistory().isEmpty());
    }
}
