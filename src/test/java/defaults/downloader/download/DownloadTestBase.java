/*
 * Shared fixture for the download tests. Before each test it starts an HTTP server on a free
 * localhost port, gives the app a connected Wi-Fi network and mounted storage, binds the download
 * services and subscribes Finished to EventBus. Tests build URLs from base, count requests in
 * requested, read completed bytes from finished, and use the helpers to drive the browser, the
 * drawer and the main looper. tearDown pauses FileDownloader and drains the main looper before
 * stopping the server, because the library and its service binder stay in static state across
 * tests.
 */
package defaults.downloader.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import browser.videodownloader.activity.MainActivity;
import browser.videodownloader.five.activity.DownloadDrawerActivity;
import browser.videodownloader.five.service.MessengerService;
import browser.videodownloader.view.WebViewBrowser;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import defaults.filehider.ActivityLockTracker;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.eventbus.DownloadSnapshot;

/**
 * A localhost server of pages and media files ("slow" ones come in steps, "missing" ones are 404,
 * "broken" ones 500), the services the app binds, connected as Android would, and the browser on
 * a page, for the download tests.
 */
public abstract class DownloadTestBase {

    /**
     * The file of each finished download as it is when the download reports it done.
     */
    public static class Finished {
        /**
         * Keyed by file path. The map is concurrent because the subscriber writes it while waitFor
         * conditions read it.
         */
        final Map<String, byte[]> files = new ConcurrentHashMap<>();

        @Subscribe
        public void onSnapshot(DownloadSnapshot snapshot) throws IOException {
            if (snapshot.status == FileDownloadStatus.completed) {
                // Bytes are read at the moment completion is reported, so later changes to the
                // file do not affect the comparison.
                files.put(snapshot.path, Files.readAllBytes(new File(snapshot.path).toPath()));
            }
        }
    }

    /**
     * Static, so the FileDownloader service binder built once is reused by every test in the JVM.
     */
    static IBinder downloadService;
    HttpServer server;
    String base;
    /**
     * 300 KiB, that is 307200 bytes, served for every .mp4 and .png; startFromDrawer waits for
     * exactly this size.
     */
    final byte[] video = new byte[300 * 1024];
    Application app;
    final Finished finished = new Finished();
    /**
     * Page bodies by path; other pages are a plain page that names its path.
     */
    final Map<String, String> pages = new ConcurrentHashMap<>();
    /** The path of each request the server has had, in order. */
    final List<String> requested = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same media bytes on every run, so a failure reproduces.
        new Random(7).nextBytes(video);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every request is recorded, failing ones included, so tests can count retries.
            requested.add(path);
            if (path.contains("missing") || path.contains("broken")) {
                // A length of -1 sends no body, and the exchange is closed at once.
                exchange.sendResponseHeaders(path.contains("missing") ? 404 : 500, -1);
                exchange.close();
                return;
            }
            boolean media = path.endsWith(".mp4") || path.endsWith(".png");
            // Anything that is not media is HTML: a registered page body, or a default page
            // showing the path.
            byte[] body = media ? video : pages.getOrDefault(path, "<html><head><title>Page</title></head><body>" + path + "</body></html>").getBytes();
            int from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only an open-ended range such as bytes=1000- is read: substring(6, length - 1)
            // yields 1000.
            if (media && range != null && range.matches("bytes=\\d+-")) {
                from = Integer.parseInt(range.substring(6, range.length() - 1));
                // For from = 1000 this header reads bytes 1000-307199/307200.
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            exchange.getResponseHeaders().set("Content-Type", media ? (path.endsWith(".png") ? "image/png" : "video/mp4") : "text/html");
            // The length is what remains after the offset, 307200 - 1000 = 306200 bytes in the
            // example; a media request with a Range header gets 206.
            exchange.sendResponseHeaders(range != null && media ? 206 : 200, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // "slow" files come in small steps, so a download can be paused on the way.
                for (int i = from; i < body.length && !"HEAD".equals(exchange.getRequestMethod()); i += 16 * 1024) {
                    out.write(body, i, Math.min(16 * 1024, body.length - i));
                    out.flush();
                    if (path.contains("slow")) {
                        // With 150 ms between chunks, a full slow file takes about 2.85 s, which
                        // leaves time to switch networks mid-download.
                        Thread.sleep(150);
                    }
                }
            } catch (InterruptedException | IOException e) {
                // the client went away (a pause)
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // A normal permission the manifest asks for: Android grants it at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        // Each test starts on Wi-Fi, so Wi-Fi-only downloads run until a test switches the
        // network.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // A device has its shared storage mounted (the vault's folders live there).
        ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getPath());
        // Bound before any test code starts a download that connects to these services.
        bindServices();
        EventBus.getDefault().register(finished);
        // The lock tracker is made once per process and tells the app's activities apart, so it
        // watches this test's application too.
        app.registerActivityLifecycleCallbacks(ActivityLockTracker.getInstance());
    }

    @After
    public void tearDown() throws InterruptedException {
        // FileDownloader outlives the test: let it hand over what it still holds for the main
        // thread, which the next test's main thread would not receive.
        FileDownloader.getImpl().pauseAll();
        // Twenty rounds of 50 ms of looper time plus 20 ms of real sleep let pending callbacks
        // arrive and run.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Unregistered so that the next test's Finished is the only subscriber.
        EventBus.getDefault().unregister(finished);
        // stop(0) returns without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Sets a connected active network of the given ConnectivityManager type; tests send
     * CONNECTIVITY_ACTION themselves afterwards.
     */
    void setNetwork(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs the main looper until the condition holds (downloads report on the main thread).
     */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of looper idling plus 50 ms of sleep, so a wait gives up after about
        // 15 s of real time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // FileDownloader hands its reports to the main thread with a short delay.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // One last idle runs anything posted during the final round, and then the condition is
        // asserted, so a timeout fails the test.
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Connects the services the app binds as Android would: FileDownloader's declared service, one
     * for the whole run (the library outlives a test, and a second service in the same process
     * takes its message flow from the app), and a new MessengerService, for its own intent only.
     */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (downloadService == null) {
            // Built only on the first call; later tests reuse the same binder.
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        }
        // The mapping is set again on every call, because the binder is reused but each test has
        // its own application object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloadService);
        ComponentName name = new ComponentName(app, MessengerService.class);
        // Mapped for this exact intent, with a new MessengerService on every call.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                Robolectric.buildService(MessengerService.class).create().get().onBind(new Intent()));
    }

    /**
     * The browser with a page of the test server loaded in its tab; Robolectric's WebView fetches
     * nothing, so the page callbacks are fired as the WebView would.
     */
    MainActivity browserOn(String page) {
        MainActivity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText search = browser.findViewById(R.id.search);
        // Entering the URL and pressing Go loads it in the current tab.
        search.setText(page);
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        WebViewBrowser tab = browser.getTabHolder().getCurrentTab();
        // The page callbacks are fired by hand, in start-then-finish order.
        shadowOf(tab).getWebViewClient().onPageStarted(tab, page, null);
        shadowOf(tab).getWebViewClient().onPageFinished(tab, page);
        ShadowLooper.idleMainLooper();
        return browser;
    }

    /**
     * Lists a link as found on a page, waits for its size and starts it from the drawer.
     */
    DownloadInfo startFromDrawer(String url, String page) throws Exception {
        DownloadQueue.getInstance().startDownloadWithOptions(app, url, page, "Clip", 0, 0, "");
        // The page's first entry is taken, so callers pass a page that has no other links.
        DownloadInfo info = DownloadQueue.getInstance().getSortedDownloads(page).get(0);
        // Waits until the listed entry knows the full 307200-byte size.
        waitFor(() -> info.getFileSize() == video.length);
        // The drawer is opened for the page through the fatherUrl extra, and tapping download must
        // make it finish.
        DownloadDrawerActivity drawer = Robolectric.buildActivity(DownloadDrawerActivity.class,
                new Intent(app, DownloadDrawerActivity.class).putExtra("fatherUrl", page)).setup().get();
        drawer.findViewById(R.id.download).performClick();
        assertTrue(drawer.isFinishing());
        return info;
    }

    static View firstRow(ListView list, int id) {
        // An exact 1080x1920 measure and layout make the ListView create its visible rows, which
        // it has not done while it is not shown on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns the view with the given id in the first row, so the list must hold at least one
        // item.
        return list.getChildAt(0).findViewById(id);
    }
}
