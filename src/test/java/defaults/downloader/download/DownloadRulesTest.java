/*
 * Checks the rules behind download jobs against the localhost server from DownloadTestBase. It
 * covers how DownloadUtils names files, which links DownloadQueue lists and with which type code,
 * how ConnectionCountResolver picks connections, and how FileDownloader jobs react to connectivity
 * broadcasts. Each test drives the app's own singletons and then polls with waitFor, because
 * download results reach the main looper asynchronously. Each test lists its links under page URLs
 * that no other test uses, so per-page counts are not mixed with entries left by earlier tests.
 */
package defaults.downloader.download;

import browser.videodownloader.activity.MainActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import browser.videodownloader.five.activity.DownloadingActivity;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import defaults.downloader.ConnectionCountResolver;
import defaults.downloader.DownloadDirectory;
import defaults.downloader.DownloadFileHelper;
import defaults.filehider.UserPrefs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import vault.videolocker.galleryvault.R;

/**
 * The rules the download jobs rest on: file names, type codes, connection counts, the Wi-Fi-only
 * rule with the retry when Wi-Fi returns, and the kinds of failure.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends DownloadTestBase {

    @Test
    public void fileNamesComeFromTheLinkOrTheTitleAndNeverRepeat() throws Exception {
        // A short name from the link is prefixed with the page title, made safe for a file name.
        assertEquals("My-Clip-1_a.mp4", DownloadUtils.generateFileName(app, base + "/a.mp4", 2, "video/mp4", null, "My Clip?1"));
        // A long one stays as it is.
        assertEquals("holiday-at-sea.mp4", DownloadUtils.generateFileName(app, base + "/holiday-at-sea.mp4", 2, "video/mp4", null, "Sea"));
        // A taken name gets a time stamp before the extension.
        File taken = new File(DownloadDirectory.getDefaultDir(app), "holiday-at-sea.mp4");
        // The default download folder may not exist yet on the fresh storage, so it is created
        // before the clashing file.
        taken.getParentFile().mkdirs();
        assertTrue(taken.createNewFile());
        String again = DownloadUtils.generateFileName(app, base + "/holiday-at-sea.mp4", 2, "video/mp4", null, "Sea");
        // The second call sees the clash and inserts an underscore and digits before the
        // extension; the assertion message is the name itself.
        assertTrue(again, again.matches("holiday-at-sea_\\d+\\.mp4"));
        // The list and the previews show the name itself.
        DownloadInfo info = DownloadHelper.createTask(app, base + "/a.mp4", base + "/p.html", 2, again);
        // createTask gets the already unique name, and checkFileName must return it unchanged
        // instead of deriving a new one from the link.
        assertEquals(again, info.checkFileName());
    }

    @Test
    public void typeCodesDecideWhatALinkBecomes() throws Exception {
        // Three links on one page: a WebM video, a PNG and an HLS playlist.
        String page = base + "/types.html";
        DownloadQueue.getInstance().startDownloadWithOptions(app, base + "/v.webm", page, "T", 0, 0, "");
        DownloadQueue.getInstance().startDownloadWithOptions(app, base + "/i.png", page, "T", 0, 0, "");
        DownloadQueue.getInstance().startDownloadWithOptions(app, base + "/list.m3u8", page, "T", 0, 0, "");
        // Only two entries end up listed for the page, so one of the three starts adds nothing.
        assertEquals(2, DownloadQueue.getInstance().countDownloads(page));
        for (DownloadInfo info : DownloadQueue.getInstance().getSortedDownloads(page)) {
            // An entry whose title ends in .png must carry code 3; every other entry must carry
            // code 2.
            assertEquals(info.getTitle().endsWith(".png") ? 3 : 2, info.getFileType());
        }
        // Images are taken from the browser's download listener only when it allows them.
        MainActivity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        String gallery = base + "/gallery.html";
        // With the flag false, the image link from the listener is dropped, so the gallery page
        // still has no entry after the main looper runs.
        DownloadQueue.getInstance().startDownloadWithFlag(browser, base + "/g.png", gallery, "G", false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, DownloadQueue.getInstance().countDownloads(gallery));
        // With the flag true, the same link is listed, and as an image it gets code 3.
        DownloadQueue.getInstance().startDownloadWithFlag(browser, base + "/g.png", gallery, "G", true);
        ShadowLooper.idleMainLooper();
        assertEquals(3, DownloadQueue.getInstance().getSortedDownloads(gallery).get(0).getFileType());
        // Suffix per type code: 2, 3 and 4 map to .mp4, .jpg and .mp3, and code 5 maps to an empty
        // suffix.
        assertEquals(".mp4", MediaTypeChecker.getInstance().getTypeSuffix(2));
        assertEquals(".jpg", MediaTypeChecker.getInstance().getTypeSuffix(3));
        assertEquals(".mp3", MediaTypeChecker.getInstance().getTypeSuffix(4));
        assertEquals("", MediaTypeChecker.getInstance().getTypeSuffix(5));
    }

    @Test
    public void aNewUserIsPutInTheFirstGroup() throws Exception {
        // UserPrefs caches its instance in a static field. Clearing that field by reflection makes
        // getInstance build it afresh instead of returning the instance an earlier test made.
        Field instance = UserPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(1, UserPrefs.getInstance(app).getParseAbc());
    }

    @Test
    public void connectionCountsGrowWithSizeAndFastDownload() {
        ConnectionCountResolver resolver = new ConnectionCountResolver(app);
        String url = base + "/big.mp4";
        // Sizes are in bytes: 1048575, one below 1 MiB, gets a single connection.
        assertEquals(1, resolver.determineConnectionCount(1, url, "/x", 1024 * 1024 - 1));
        // Exactly 1048576 bytes already gets three connections.
        assertEquals(3, resolver.determineConnectionCount(1, url, "/x", 1024 * 1024));
        DownloadInfo info = DownloadHelper.createTask(app, url, base + "/big.html", 2, "big.mp4");
        // Once a record for this URL is saved, 8 MiB (8388608 bytes) for that same URL gets six
        // connections.
        DownloadHelper.saveDownloadRecord(app, info);
        assertEquals(6, resolver.determineConnectionCount(1, url, "/x", 8 * 1024 * 1024));
        // The same size for a URL without a record stays at three, so the higher count depends on
        // the record and not on size alone.
        assertEquals(3, resolver.determineConnectionCount(1, base + "/other.mp4", "/x", 8 * 1024 * 1024));
        // After finishDownload has run for the record, the URL falls back to three connections.
        DownloadHelper.finishDownload(app, info);
        assertEquals(3, resolver.determineConnectionCount(1, url, "/x", 8 * 1024 * 1024));
    }

    @Test
    public void wifiOnlyDownloadsWaitForWifiAndResumeWhenItReturns() throws Exception {
        // With the downloading screen open, leaving Wi-Fi pauses what runs and a new download waits.
        MainActivity browser = browserOn(base + "/wifi.html");
        // Tapping the counter starts the downloading screen. The started intent is taken from the
        // shadow and built into a live activity, so its views and receivers exist during the test.
        browser.findViewById(R.id.download_count).performClick();
        DownloadingActivity screen = Robolectric.buildActivity(DownloadingActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        DownloadInfo slow = startFromDrawer(base + "/slow-wifi.mp4", base + "/slow-wifi.html");
        String slowPath = slow.getAbsolutePath(app);
        // Either status means bytes are flowing, and the slow server path keeps the job in this
        // state long enough for the network to be switched.
        waitFor(() -> FileDownloader.getImpl().getStatus(slow.getTitle(), slowPath) == FileDownloadStatus.progress
                || FileDownloader.getImpl().getStatus(slow.getTitle(), slowPath) == FileDownloadStatus.connected);
        // Switching to mobile data takes effect for the app only through the connectivity
        // broadcast sent next.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> FileDownloader.getImpl().getStatus(slow.getTitle(), slowPath) == FileDownloadStatus.paused);
        // Once the only running job is paused, the wake lock must be released.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        DownloadInfo info = startFromDrawer(base + "/wifi.mp4", base + "/wifi.html");
        String path = info.getAbsolutePath(app);
        // A job started while on mobile data does not run; the test expects error type 4 for its
        // path.
        waitFor(() -> DownloadFileHelper.getErrorType(app, path) == 4);
        // While a job waits for Wi-Fi, the open screen shows its no-Wi-Fi tip.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_wifi_tip_layout).getVisibility());

        // Wi-Fi returns: both finish.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both the waiting job and the paused slow one must complete, and their bytes must equal
        // the served video, so a resume from the wrong offset would fail here.
        waitFor(() -> finished.files.containsKey(path) && finished.files.containsKey(slowPath));
        assertArrayEquals(video, finished.files.get(path));
        assertArrayEquals(video, finished.files.get(slowPath));
        // With no job waiting any more, the tip is hidden again.
        assertEquals(View.GONE, screen.findViewById(R.id.no_wifi_tip_layout).getVisibility());
        // Nothing runs any more, so the wake lock is let go.
        waitFor(() -> !DownloadTaskManager.getInstance().getTasks().containsKey(path)
                && !DownloadTaskManager.getInstance().getTasks().containsKey(slowPath));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void failuresAreToldApartAndOnlyPassingOnesRetried() throws Exception {
        // The server answers any path containing missing with 404 and broken with 500, so these
        // two jobs fail in different ways.
        DownloadInfo gone = DownloadHelper.createTask(app, base + "/missing.mp4", base + "/f.html", 2, "missing.mp4");
        DownloadInfo down = DownloadHelper.createTask(app, base + "/broken.mp4", base + "/f.html", 2, "broken.mp4");
        DownloadHelper.addToQueue(app, gone);
        DownloadHelper.addToQueue(app, down);
        String gonePath = gone.getAbsolutePath(app);
        String downPath = down.getAbsolutePath(app);
        // A nonzero error type means the failure has been recorded for that path.
        waitFor(() -> DownloadFileHelper.getErrorType(app, gonePath) != 0 && DownloadFileHelper.getErrorType(app, downPath) != 0);
        // A 404 counts as an expired link; a 500 gets type 3 and keeps the status code in its
        // message.
        assertTrue(DownloadFileHelper.isLinkExpired(app, gonePath));
        assertEquals(3, DownloadFileHelper.getErrorType(app, downPath));
        assertTrue(DownloadFileHelper.getErrorMessage(app, downPath).contains("500"));

        // When the network comes back the passing failure is tried again, the dead link is not.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both the browser and the downloading screen are live when the connectivity broadcast
        // arrives.
        DownloadingActivity screen = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        // Measuring and laying out the list makes it build its first row before the broadcast.
        firstRow(list, R.id.file_name);
        // The number of requests so far for the broken file; a retry shows up as this count
        // growing.
        int downTries = Collections.frequency(requested, "/broken.mp4");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // A retried 500 fails the same way, so the type is 3 again.
        waitFor(() -> Collections.frequency(requested, "/broken.mp4") > downTries && DownloadFileHelper.getErrorType(app, downPath) == 3);
        // After the broadcast, the expired link ends at type 5 and FileDownloader still reports it
        // as an error.
        assertEquals(5, DownloadFileHelper.getErrorType(app, gonePath));
        assertEquals(FileDownloadStatus.error, FileDownloader.getImpl().getStatus(gone.getTitle(), gonePath));
    }
}
