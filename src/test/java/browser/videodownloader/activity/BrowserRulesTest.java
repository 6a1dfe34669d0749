/*
 * Robolectric tests for the browser's rules, each built on the test application with fresh
 * objects. Service setup runs before every test. Database tasks run inline through a direct
 * executor, so each result exists as soon as subscribe returns. The activity tests drain the main
 * looper after each action before they check the views.
 */
package browser.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.five.service.MessengerService;

import defaults.downloader.Bookmark;
import defaults.downloader.BrowserSettings;
import defaults.downloader.WebViewHelper;
import defaults.downloader.content.BookmarkDatabase;
import defaults.downloader.content.HistoryDatabase;
import defaults.downloader.download.DownloadInfo;
import defaults.downloader.download.DownloadQueue;
import defaults.downloader.download.DownloadTestBase;
import defaults.downloader.tabs.InitTask;
import defaults.downloader.tabs.ResultTask;
import defaults.filehider.BrowsingDataCleaner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vault.videolocker.galleryvault.R;

/**
 * The rules the browser jobs rest on: URL or search, user agent, bookmark and history storage, the
 * messenger protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {
    /**
     * Runs each task on the calling thread, which makes subscribeOn and observeOn synchronous.
     */
    private static final Executor NOW = Runnable::run;

    @org.junit.Before
    public void bind() {
        // Runs before every test, so each test starts with DownloadTestBase's service setup done.
        DownloadTestBase.bindServices();
    }

    @Test
    public void addressBarTextBecomesUrlOrSearchWithChosenEngine() {
        Application app = RuntimeEnvironment.getApplication();
        BrowserSettings settings = new BrowserSettings(app);
        WebViewHelper helper = new WebViewHelper(app, settings);
        assertEquals("http://example.com/a?b=1", helper.toUrl(" example.com/a?b=1 "));
        assertEquals("http://localhost:8080/x", helper.toUrl("localhost:8080/x"));
        assertEquals("https://vimeo.com", helper.toUrl("https://vimeo.com"));
        assertEquals("about:blank", helper.toUrl("about:blank"));
        assertEquals("https://www.google.com/search?q=cats", helper.toUrl("cats"));
        // Text with a space is searched even when it starts with a domain, and the space is
        // encoded as %20, not +.
        assertEquals("https://www.google.com/search?q=example.com%20video", helper.toUrl("example.com video"));
        // Index 3 selects Bing; index 0 with a custom engine appends the query to the custom
        // prefix.
        settings.setSearchEngineIndex(3);
        assertEquals("https://www.bing.com/search?q=cats", helper.toUrl("cats"));
        settings.setSearchEngineIndex(0);
        settings.setCustomSearchEngine("http://localhost/find?q=");
        assertEquals("http://localhost/find?q=cats", helper.toUrl("cats"));
        assertEquals("about:blank", helper.homeUrl());
        settings.setHomePage("http://localhost/home");
        assertEquals("http://localhost/home", helper.homeUrl());
    }

    @Test
    public void userAgentFollowsChoiceAndMenuShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        BrowserSettings settings = new BrowserSettings(app);
        WebViewHelper helper = new WebViewHelper(app, settings);
        WebView webView = new WebView(app);
        // Choice 2 sets the desktop agent, and choice 1 on the same WebView replaces it, so
        // applySettings must set the agent every time rather than only for the desktop choice.
        settings.setUserAgentChoice(2);
        helper.applySettings(webView);
        assertEquals(WebViewHelper.DESKTOP_USER_AGENT, webView.getSettings().getUserAgentString());
        settings.setUserAgentChoice(1);
        helper.applySettings(webView);
        assertFalse(WebViewHelper.DESKTOP_USER_AGENT.equals(webView.getSettings().getUserAgentString()));

        // The settings assert holds only if the activity stores the menu choice in the same
        // preferences this BrowserSettings reads.
        MainActivity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(browser).clickMenuItem(R.id.agent_desktop);
        assertEquals(2, settings.getUserAgentChoice());
        // The checked state is read after the looper runs, since the menu refresh may be posted
        // rather than immediate.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(browser).getOptionsMenu().findItem(R.id.agent_desktop).isChecked());
    }

    /**
     * Returns the first delivered result; out.get(0) throws if the task delivered nothing, which
     * fails the test.
     */
    private static <T> T get(ResultTask<T> task) {
        final List<T> out = new ArrayList<>();
        task.subscribeOn(NOW).observeOn(NOW).subscribe(new defaults.downloader.tabs.ResultCallback<T>() {
            @Override
            public void onResult(T data) {
                out.add(data);
            }
        });
        return out.get(0);
    }

    private static void run(InitTask task) {
        task.subscribeOn(NOW).observeOn(NOW).subscribe();
    }

    private static Bookmark bookmark(String url, String title, String folder) {
        Bookmark bookmark = new Bookmark();
        bookmark.setUrl(url);
        bookmark.setTitle(title);
        bookmark.setFolderName(folder);
        return bookmark;
    }

    @Test
    public void bookmarkAndHistoryStorage() {
        Application app = RuntimeEnvironment.getApplication();
        BookmarkDatabase bookmarks = new BookmarkDatabase(app);
        // addBookmark gives false for a URL already stored, even with a different title and
        // folder.
        assertTrue(get(bookmarks.addBookmark(bookmark("http://a", "A", ""))));
        assertFalse(get(bookmarks.addBookmark(bookmark("http://a", "again", "F"))));
        assertTrue(get(bookmarks.addBookmark(bookmark("http://b", "B", "F"))));
        assertTrue(get(bookmarks.addBookmark(bookmark("http://c", "C", "G"))));
        // The top level lists folders F and G before the bookmark whose folder name is empty.
        List<Bookmark> top = get(bookmarks.getBookmarksFromFolder(""));
        assertEquals(3, top.size());
        assertTrue(top.get(0).isFolder() && top.get(0).getTitle().equals("F") && top.get(1).getTitle().equals("G"));
        assertEquals("http://a", top.get(2).getUrl());
        run(bookmarks.renameFolder("F", "H"));
        assertTrue(get(bookmarks.getBookmarksFromFolder("F")).isEmpty());
        assertEquals("http://b", get(bookmarks.getBookmarksFromFolder("H")).get(0).getUrl());
        // editBookmark finds the old entry by URL and keeps its folder, since the result is still
        // in H although the new bookmark's folder is empty.
        run(bookmarks.editBookmark(bookmark("http://b", "", ""), bookmark("http://b2", "B2", "")));
        assertEquals("B2", get(bookmarks.findBookmarkForUrl("http://b2")).getTitle());
        assertEquals("H", get(bookmarks.findBookmarkForUrl("http://b2")).getFolderName());
        // Deleting a folder removes the bookmarks inside it, while bookmarks in other folders
        // remain.
        run(bookmarks.deleteFolder("H"));
        assertNull(get(bookmarks.findBookmarkForUrl("http://b2")));
        assertEquals("http://c", get(bookmarks.findBookmarkForUrl("http://c")).getUrl());
        assertTrue(get(bookmarks.deleteBookmark(bookmark("http://c", "", ""))));
        // A second delete gives false, so deleteBookmark reports whether a row was removed.
        assertFalse(get(bookmarks.deleteBookmark(bookmark("http://c", "", ""))));

        // Taken from the app component, so it is the same store the cleaner empties below.
        HistoryDatabase history = BrowserApp.getAppComponent().provideService();
        history.addHistoryItem("http://one", "One");
        history.addHistoryItem("http://two", "Two");
        // Revisiting a URL updates its entry instead of adding one, moving it to the front with
        // the new title.
        history.addHistoryItem("http://one", "One again");
        List<Bookmark> items = history.getHistory();
        assertEquals(2, items.size());
        assertEquals("One again", items.get(0).getTitle());
        history.deleteHistoryItem("http://one");
        assertEquals("http://two", history.getHistory().get(0).getUrl());
        BrowsingDataCleaner.clearHistory(Robolectric.buildActivity(MainActivity.class).get());
        assertTrue(history.getHistory().isEmpty());
    }

    /**
     * The browser registers with MessengerService and shows the link count it sends for the page
     * shown only; a URL it sends opens in a new tab. (The download jobs' tests cover the counts of
     * real links and downloads.)
     */
    @Test
    public void messengerProtocol() {
        MainActivity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText search = browser.findViewById(R.id.search);
        search.setText("http://localhost/page");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        ShadowLooper.idleMainLooper();
        TextView links = browser.findViewById(R.id.link_count);

        // A count for a page other than the one shown is ignored, so the label stays 0 despite the
        // 7.
        MessengerService.sendLinkUpdate("http://localhost/other", 7, true);
        ShadowLooper.idleMainLooper();
        assertEquals("0", links.getText().toString());

        DownloadInfo info = new DownloadInfo();
        info.setSourceUrl("http://localhost/page");
        info.setTitle("http://localhost/page/v.mp4");
        info.setFileName("v.mp4");
        // A download queued from the shown page's URL is counted, raising the label to 1.
        DownloadQueue.getInstance().enqueueDownloadInternal(browser, info);
        ShadowLooper.idleMainLooper();
        assertEquals("1", links.getText().toString());

        MessengerService.sendUrl("http://localhost/opened");
        ShadowLooper.idleMainLooper();
        // sendUrl opens a second tab, makes it current and loads the URL there.
        assertEquals(2, browser.getTabHolder().size());
        assertEquals("http://localhost/opened", shadowOf(browser.getTabHolder().getCurrentTab()).getLastLoadedUrl());
        // The new current tab shows a different page, so the label drops back to 0.
        assertEquals("0", links.getText().toString());
    }
}
