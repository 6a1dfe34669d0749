package browser.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import browser.videodownloader.app.BrowserApp;
import browser.videodownloader.five.service.MessengerService;
import browser.videodownloader.view.WebViewBrowser;

import com.sun.net.httpserver.HttpServer;

import defaults.downloader.Bookmark;
import defaults.downloader.WebViewHelper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import vault.videolocker.galleryvault.R;

/**
 * B1: the browser as a user drives it, on a page served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private HttpServer server;
    private String page;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "<html><head><title>Test page</title></head><body>hello</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        page = "http://localhost:" + server.getAddress().getPort() + "/page";
        bindMessengerService();
    }

    /**
     * The browser binds MessengerService; Robolectric hands over the real service's binder.
     */
    static void bindMessengerService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessengerService.class), service.onBind(null));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void waitIo() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void browseWithAddressBarTabsMenuAndHistory() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        EditText search = activity.findViewById(R.id.search);

        // Typing the page address (without scheme) loads it; the loaded page is recorded.
        search.setText(page.substring("http://".length()));
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        WebViewBrowser tab = activity.getTabHolder().getCurrentTab();
        assertEquals(page, shadowOf(tab).getLastLoadedUrl());
        shadowOf(tab).getWebViewClient().onPageStarted(tab, page, null);
        shadowOf(tab).getWebViewClient().onPageFinished(tab, page);
        waitIo();
        List<Bookmark> history = BrowserApp.getAppComponent().provideService().getHistory();
        assertEquals(page, history.get(0).getUrl());

        // Words are searched with the chosen engine.
        search.setText("funny cats");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://www.google.com/search?q=funny%20cats", shadowOf(tab).getLastLoadedUrl());

        // Menu: copy link, desktop site, new tab; the tab list switches back.
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(tab.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.agent_desktop);
        assertEquals(WebViewHelper.DESKTOP_USER_AGENT, tab.getSettings().getUserAgentString());
        shadowOf(activity).clickMenuItem(R.id.action_new_tab);
        assertEquals(2, activity.getTabHolder().size());
        assertEquals(1, activity.getTabHolder().getCurrentIndex());
        activity.findViewById(R.id.tab_count).performClick();
        android.widget.ListView tabs = activity.findViewById(R.id.tab_list);
        shadowOf(tabs).performItemClick(0);
        assertEquals(tab, activity.getTabHolder().getCurrentTab());

        // Share sends the page address.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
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
}
