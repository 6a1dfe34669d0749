/*
 * Runs each download job from the screen or the call the browser makes, against bytes served by
 * the localhost server at base and written through FileDownloader. Most tests put a DownloadInfo
 * into DownloadQueue for a page, wait with waitFor until its size is known, open the browser on
 * that page with browserOn, and then follow the started Intents into the drawers, the downloading
 * screen or a preview. Completion is read from finished.files, which maps a finished absolute path
 * to its bytes and is compared with video. DownloadQueue, DownloadRecordStore, DownloadTaskManager
 * and UserPrefs are shared instances, so state persists between tests and counts are taken
 * relative to what was there before.
 */
package defaults.downloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import browser.videodownloader.activity.MainActivity;
import browser.videodownloader.five.activity.DownloadDrawerActivity;
import browser.videodownloader.five.activity.DownloadingActivity;
import browser.videodownloader.five.activity.ImagePreActivity;
import browser.videodownloader.five.activity.ManualDrawerActivity;
import browser.videodownloader.five.activity.ProgressDrawerActivity;
import browser.videodownloader.five.activity.VideoPreActivity;
import browser.videodownloader.five.service.ManualParseService;
import browser.videodownloader.view.WebViewBrowser;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import defaults.downloader.ConnectionCountResolver;
import defaults.downloader.DownloadDirectory;
import defaults.downloader.content.DownloadRecordStore;
import defaults.filehider.UserPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.VaultTestSupport;

/**
 * The download jobs D1 to D6, each from the screen or the call the browser makes, with real bytes
 * served by a localhost server and written by FileDownloader into the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest extends DownloadTestBase {

    @Test
    public void d1_linkOfAPageIsListedWithItsSize() throws Exception {
        String page = base + "/watch.html";
        MainActivity browser = browserOn(page);
        WebViewBrowser tab = browser.getTabHolder().getCurrentTab();
        // The download listener is where the page hands over a link; the video mime type and the
        // served length describe the file.
        shadowOf(tab).getDownloadListener().onDownloadStart(base + "/movie.mp4", "UA", "", "video/mp4", video.length);
        ShadowLooper.idleMainLooper();
        // The link is queued under the page URL. Its size is learned in the background, so the
        // test waits until it equals the served length.
        DownloadInfo info = DownloadQueue.getInstance().getSortedDownloads(page).get(0);
        waitFor(() -> info.getFileSize() == video.length);

        // The link badge counts it and opens the drawer of the page's links.
        TextView badge = browser.findViewById(R.id.link_count);
        // The badge shows the one link found for this page.
        assertEquals("1", badge.getText().toString());
        badge.performClick();
        DownloadDrawerActivity drawer = Robolectric.buildActivity(DownloadDrawerActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        ListView list = drawer.findViewById(R.id.download_list);
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the chosen file name, which ends in the link's last segment, and the size
        // formatted as the platform Formatter does.
        assertEquals(info.getFileName(), ((TextView) firstRow(list, R.id.file_name)).getText().toString());
        assertTrue(info.getFileName().endsWith("movie.mp4"));
        assertEquals(Formatter.formatFileSize(app, video.length), ((TextView) firstRow(list, R.id.size)).getText().toString());

        // A page no site parser knows: the parse drawer tells so and closes.
        String other = base + "/other.html";
        // The parse drawer is built before the parse starts, so it is open when the result
        // arrives. For a page no parser knows, it closes itself and a parse_failed toast is shown.
        ProgressDrawerActivity parsing = Robolectric.buildActivity(ProgressDrawerActivity.class,
                new Intent(app, ProgressDrawerActivity.class).putExtra("fatherUrl", other).putExtra("webviewTitle", "Other")).setup().get();
        ManualParseService.startManualParse(app, other, other, "Other");
        waitFor(parsing::isFinishing);
        assertEquals(app.getString(R.string.parse_failed), ShadowToast.getTextOfLatestToast());

        // A page of a site a parser knows (ManualParseService), fetched from the test server through
        // a proxy setting: the link badge parses it and the quality drawer shows its length.
        pages.put("/v/clip", "<div id=container><div id=video><div class=left><div class=user_top><div class=right_side>"
                + "<span>HD</span><span>12:34</span></div></div></div></div></div><script>stream_url_240p  = '" + base + "/sb.mp4';</script>");
        // The plain-HTTP proxy properties route requests for the site's host to the test server,
        // so no outside host is contacted. They are cleared in finally so later tests connect
        // directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // The address uses http, because only the http proxy properties are set.
            MainActivity site = browserOn("http://spankbang.com/v/clip");
            site.findViewById(R.id.link_count).performClick();
            // The badge starts the parse drawer, which closes itself once parsing succeeds and
            // starts the next screen.
            parsing = Robolectric.buildActivity(ProgressDrawerActivity.class, shadowOf(site).getNextStartedActivity()).setup().get();
            waitFor(parsing::isFinishing);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The quality drawer is built from the Intent the parse drawer started.
        ManualDrawerActivity qualities = Robolectric.buildActivity(ManualDrawerActivity.class,
                shadowOf(parsing).getNextStartedActivity()).setup().get();
        assertEquals("12:34", ((TextView) qualities.findViewById(R.id.video_length)).getText().toString());
    }

    @Test
    public void d2_drawerDownloadWritesTheFile() throws Exception {
        // The finished file must hold exactly the served bytes and sit directly in the default
        // download directory.
        DownloadInfo info = startFromDrawer(base + "/clip.mp4", base + "/clip.html");
        String path = info.getAbsolutePath(app);
        waitFor(() -> finished.files.containsKey(path));
        assertArrayEquals(video, finished.files.get(path));
        assertEquals(DownloadDirectory.getDefaultDir(app), new File(path).getParent());

        // A page parsed into qualities: the quality drawer's "2x" downloads with doubled
        // connections.
        String page = base + "/hd.html";
        // Queued with quality 720 and further options, so the browser's badge on this page opens
        // the quality drawer, not the link drawer.
        DownloadQueue.getInstance().startDownloadWithOptions(app, base + "/hd.mp4", page, "HD", 720, 60000, "");
        DownloadInfo hd = DownloadQueue.getInstance().getSortedDownloads(page).get(0);
        waitFor(() -> hd.getFileSize() == video.length);
        // The browser's link badge on that page opens the quality drawer.
        MainActivity browser = browserOn(page);
        browser.findViewById(R.id.link_count).performClick();
        ManualDrawerActivity qualities = Robolectric.buildActivity(ManualDrawerActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        // The quality row is labelled with the quality number followed by p.
        assertEquals("720p", ((TextView) firstRow((ListView) qualities.findViewById(R.id.download_list), R.id.file_name)).getText().toString());
        // The 2x button starts the download with doubled connections.
        firstRow((ListView) qualities.findViewById(R.id.download_list), R.id.download_2x).performClick();
        // (asked while it runs: the finished file's move into the vault forgets the 2x mark)
        assertEquals(6, new ConnectionCountResolver(app).determineConnectionCount(1, hd.getTitle(), "/x", 8 * 1024 * 1024));
        waitFor(() -> finished.files.containsKey(hd.getAbsolutePath(app)));
        assertArrayEquals(video, finished.files.get(hd.getAbsolutePath(app)));
    }

    @Test
    public void d3_downloadingScreenPausesResumesAndDeletes() throws Exception {
        DownloadInfo info = startFromDrawer(base + "/slow.mp4", base + "/slow.html");
        String path = info.getAbsolutePath(app);
        // Waits until the transfer has connected or is moving, so the pause below hits a running
        // task.
        waitFor(() -> FileDownloader.getImpl().getStatus(info.getTitle(), path) == FileDownloadStatus.connected
                || FileDownloader.getImpl().getStatus(info.getTitle(), path) == FileDownloadStatus.progress);
        // The browser's download badge opens the downloading screen.
        MainActivity browser = browserOn(base + "/slow.html");
        // download_count opens the downloading screen, built from the Intent it started.
        browser.findViewById(R.id.download_count).performClick();
        DownloadingActivity screen = Robolectric.buildActivity(DownloadingActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.list_view);

        // The row's download button pauses a running task; only part of the file has reached the
        // temp path at that point.
        firstRow(list, R.id.download).performClick();
        waitFor(() -> FileDownloader.getImpl().getStatus(info.getTitle(), path) == FileDownloadStatus.paused);
        assertTrue(new File(FileDownloadUtils.getTempPath(path)).length() < video.length);

        // Pressed again, the same button resumes the task, and the file completes with every byte.
        firstRow(list, R.id.download).performClick();
        waitFor(() -> finished.files.containsKey(path));
        assertArrayEquals(video, finished.files.get(path));

        // A second slow download is deleted from the first row through the confirm dialog; its
        // record is removed and its temp file no longer exists.
        DownloadInfo second = startFromDrawer(base + "/slow2.mp4", base + "/slow2.html");
        firstRow(list, R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> DownloadRecordStore.getInstance().findByUrl(app, second.getTitle()) == null);
        assertFalse(new File(FileDownloadUtils.getTempPath(second.getAbsolutePath(app))).exists());

        // Two links ticked in the link drawer reach the open screen unticked; batch delete deletes
        // the one ticked there and the other finishes.
        String page = base + "/two.html";
        // Two links on one page, queued with no quality.
        DownloadQueue.getInstance().startDownloadWithOptions(app, base + "/slow3.mp4", page, "Two", 0, 0, "");
        DownloadQueue.getInstance().startDownloadWithOptions(app, base + "/slow4.mp4", page, "Two", 0, 0, "");
        List<DownloadInfo> two = DownloadQueue.getInstance().getSortedDownloads(page);
        // Both sizes must be known before the drawer lists them.
        waitFor(() -> two.get(0).getFileSize() == video.length && two.get(1).getFileSize() == video.length);
        DownloadDrawerActivity drawer = Robolectric.buildActivity(DownloadDrawerActivity.class,
                new Intent(app, DownloadDrawerActivity.class).putExtra("fatherUrl", page)).setup().get();
        // Ticking rows 0 and 1 and pressing download starts both; the downloading screen opened
        // earlier still lists them.
        shadowOf((ListView) drawer.findViewById(R.id.download_list)).performItemClick(0);
        shadowOf((ListView) drawer.findViewById(R.id.download_list)).performItemClick(1);
        drawer.findViewById(R.id.download).performClick();
        // Toolbar item 0 opens the more menu as a popup window.
        Menu actions = screen.toolbar.getMenu();
        actions.performIdentifierAction(actions.getItem(0).getItemId(), 0);
        // The toolbar's "more" menu: pause all, resume all, batch delete; the toolbar then holds
        // select all and delete.
        shadowOf((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.selected, "0"), screen.toolbar.getTitle().toString());
        // The DownloadInfo behind the first row is taken from its tag before the row is tapped to
        // tick it.
        View row = firstRow(list, R.id.item_layout);
        DownloadInfo ticked = (DownloadInfo) row.getTag(R.id.tagID_obj);
        row.performClick();
        // Toolbar item 1 deletes the ticked task; the other one, kept, must still finish.
        actions.performIdentifierAction(actions.getItem(1).getItemId(), 0);
        waitFor(() -> DownloadRecordStore.getInstance().findByUrl(app, ticked.getTitle()) == null);
        // Whichever of the two was not ticked is the one expected to complete.
        DownloadInfo kept = two.get(0) == ticked ? two.get(1) : two.get(0);
        waitFor(() -> finished.files.containsKey(kept.getAbsolutePath(app)));
        // No notification outlives a download deleted while it ran.
        for (DownloadInfo deleted : new DownloadInfo[]{second, ticked}) {
            assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(
                    FileDownloadUtils.generateId(deleted.getTitle(), deleted.getAbsolutePath(app))));
        }
    }

    @Test
    public void d4_viewOpensThePreviewOfADownloadedFile() throws Exception {
        // A video downloaded before, whose link the page offers again.
        String url = base + "/seen.mp4";
        String page = base + "/seen.html";
        // A finished download is made by hand: the task is created, the served bytes are written
        // to its file and the record is inserted.
        DownloadInfo done = DownloadHelper.createTask(app, url, page, 2, "seen.mp4");
        done.getFile(app).getParentFile().mkdirs();
        Files.write(done.getFile(app).toPath(), video);
        DownloadRecordStore.getInstance().insertRecord(app, done);

        // The same URL is then queued for the page, so its drawer row has a view button that opens
        // the existing file.
        DownloadQueue.getInstance().startDownloadWithOptions(app, url, page, "Seen", 0, 0, "");
        MainActivity browser = browserOn(page);
        browser.findViewById(R.id.link_count).performClick();
        DownloadDrawerActivity drawer = Robolectric.buildActivity(DownloadDrawerActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        firstRow((ListView) drawer.findViewById(R.id.download_list), R.id.view).performClick();

        // The preview is started from the application context, so its Intent is read from the
        // app's shadow.
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPreActivity.class.getName(), preview.getComponent().getClassName());
        // The record travels as a Serializable extra named record.
        assertEquals(done.getFileName(), ((DownloadInfo) preview.getSerializableExtra("record")).getFileName());
        // opened at zero volume, the mute toggle unmutes to a level that is heard, and closing it is clean
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 0, so the mute toggle has to raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        ActivityController<VideoPreActivity> player = Robolectric.buildActivity(VideoPreActivity.class, preview).setup();
        assertFalse(player.get().isFinishing());
        // Clicking the volume area clears the stored mute flag and leaves the music stream above
        // zero.
        player.get().findViewById(R.id.volume_layout).performClick();
        assertFalse(UserPrefs.getInstance(app).getMute());
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        // Full teardown checks that closing the player raises no error.
        player.pause().stop().destroy();
    }

    @Test
    public void d5_savingAnImageFromAPageDownloadsIt() throws Exception {
        MainActivity browser = browserOn(base + "/gallery.html");
        WebViewBrowser tab = browser.getTabHolder().getCurrentTab();
        String url = base + "/pic.png";
        // A long press on the image: the browser shows the page menu, where saving is offered as
        // long as no blocked site is set.
        shadowOf(tab).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        shadowOf(tab).getOnLongClickListener().onLongClick(tab);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The save entry is picked by its label text rather than a fixed position.
        menu.clickOnItem(java.util.Arrays.asList(menu.getItems()).indexOf(app.getString(R.string.dialog_download_image)));
        ShadowLooper.idleMainLooper();
        // Saving writes a record for the image URL straight away.
        DownloadInfo info = DownloadRecordStore.getInstance().findByUrl(app, url);
        assertNotNull(info);
        // The record's file type reads 3.
        assertEquals(3, info.getFileType());
        // a second save while the record stands (a finished one is moved into the vault)
        DownloadQueue.getInstance().downloadImage(browser, url, base + "/gallery.html", "Gallery");
        assertEquals(app.getString(R.string.lib_have_download), ShadowToast.getTextOfLatestToast());
        waitFor(() -> finished.files.containsKey(info.getAbsolutePath(app)));
        // The file must hold the same bytes the server sent, the video array.
        assertArrayEquals(video, finished.files.get(info.getAbsolutePath(app)));

        // ImagePreActivity takes the record from the record extra, as the video preview does.
        Intent view = new Intent(app, ImagePreActivity.class).putExtra("record", info);
        ActivityController<ImagePreActivity> preview = Robolectric.buildActivity(ImagePreActivity.class, view).setup();
        assertFalse(preview.get().isFinishing());
        preview.pause().stop().destroy();
    }

    @Test
    public void d6_browserShowsLinkDownloadAndHiddenFileCounts() throws Exception {
        // A link found before the page is shown: loading the page asks for its count.
        String page = base + "/count.html";
        // The link is queued before the browser exists; the badge must still show it once the page
        // loads.
        DownloadQueue.getInstance().startDownloadWithOptions(app, base + "/slowcount.mp4", page, "Count", 0, 0, "");
        DownloadInfo info = DownloadQueue.getInstance().getSortedDownloads(page).get(0);
        waitFor(() -> info.getFileSize() == video.length);
        MainActivity browser = browserOn(page);
        assertEquals("1", ((TextView) browser.findViewById(R.id.link_count)).getText().toString());

        // Downloading it: the running count shows it until it is done, then the hidden-file
        // count has it.
        int hidden = UserPrefs.getInstance(app).getDownloadFinishedNotSeen();
        // (tasks paused by earlier tests stay counted)
        int running = DownloadTaskManager.getInstance().getTaskCount();
        // The badge opens the link drawer, whose download button starts the queued link.
        browser.findViewById(R.id.link_count).performClick();
        Robolectric.buildActivity(DownloadDrawerActivity.class, shadowOf(browser).getNextStartedActivity())
                .setup().get().findViewById(R.id.download).performClick();
        TextView downloads = browser.findViewById(R.id.download_count);
        // The running badge rises by one while the download runs and drops back once the file is
        // finished.
        waitFor(() -> String.valueOf(running + 1).equals(downloads.getText().toString()));
        waitFor(() -> finished.files.containsKey(info.getAbsolutePath(app)));
        waitFor(() -> String.valueOf(running).equals(downloads.getText().toString()));
        // Finishing adds one to the hidden-file count.
        assertEquals(String.valueOf(hidden + 1), ((TextView) browser.findViewById(R.id.hidden_count)).getText().toString());
        // Each count and the video sites label shows beside its icon.
        VaultTestSupport.layout(browser);
        for (int id : new int[] {R.id.link_count, R.id.download_count, R.id.hidden_count, R.id.video_sites}) {
            assertTrue(VaultTestSupport.readable((TextView) browser.findViewById(id)));
        }
    }
}
