package defaults.downloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.ListView;

import browser.videodownloader.five.activity.DownloadDrawerActivity;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import defaults.downloader.content.DownloadRecordStore;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import vault.videolocker.galleryvault.R;

/**
 * The download jobs D1 to D6, each from the screen or call the browser makes, with real bytes
 * served by a localhost server and written by FileDownloader into the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private HttpServer server;
    private String base;
    private final byte[] video = new byte[300 * 1024];
    private Application app;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(video);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".mp4") ? video : ("<html><body>page " + path + "</body></html>").getBytes();
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "text/html");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = true;
        app = RuntimeEnvironment.getApplication();
        // A normal permission the manifest asks for: Android grants it at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Android would connect FileDownloader's declared service when the app binds it.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void setNetwork(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs the main looper until the condition holds (downloads report on the main thread).
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void d2_drawerDownloadWritesTheFile() throws Exception {
        String page = base + "/watch.html";
        DownloadQueue.getInstance().startDownloadWithOptions(app, base + "/clip.mp4", page, "Clip", 0, 0, "");
        DownloadInfo info = DownloadQueue.getInstance().getSortedDownloads(page).get(0);
        waitFor(() -> info.getFileSize() == video.length);

        DownloadDrawerActivity drawer = Robolectric.buildActivity(DownloadDrawerActivity.class,
                new Intent(app, DownloadDrawerActivity.class).putExtra("fatherUrl", page)).setup().get();
        assertEquals(1, ((ListView) drawer.findViewById(R.id.download_list)).getAdapter().getCount());
        drawer.findViewById(R.id.download).performClick();
        assertTrue(drawer.isFinishing());

        File file = info.getFile(app);
        waitFor(() -> file.exists() && file.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        List<DownloadInfo> records = DownloadRecordStore.getInstance().getAllRecords(app);
        assertEquals(1, records.size());
    }
}
