/*
 * Exercises PlayerActivity under Robolectric's ShadowMediaPlayer, opening it through open with one
 * or several files and acting only through taps a user could make. The helpers idle the main
 * looper around each tap, so posted UI work runs before the assertions. tapVideo toggles the
 * controls, and click then requires them to be visible. One test goes through the vault to show
 * that hidden videos play as a play list. The others cover play, seek, tools, the sleep timer,
 * repeat modes, errors, subtitles from a local SubtitleServer, decoder and audio track choice with
 * a shadow that reports two audio tracks, and headset buttons.
 */
package vault.videolocker.galleryvault.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vault.videolocker.galleryvault.VaultTestSupport.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridania.inplayer.widget.XVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import defaults.downloader.inplayer.MediaSessionManager;
import subtitleserver.SubtitleServer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.VaultTestSupport;

/**
 * The player jobs: V11 from the vault's folder screen, the others on PlayerActivity opened with
 * the intent the vault builds, on video files the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends PlayerTestBase {

    /** Taps a control the screen shows (one hidden, off the screen or 0 px wide is not there for the user). */
    private static void click(PlayerActivity activity, int id) {
        // Idling first runs any pending show of the controls; the assertion fails the test if the
        // control is hidden or has no visible area.
        ShadowLooper.idleMainLooper();
        View view = activity.findViewById(id);
        assertTrue(view.isShown() && view.getGlobalVisibleRect(new Rect()));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the video, which shows the controls when they are hidden and hides them when shown. */
    private static void tapVideo(PlayerActivity activity) {
        View video = activity.findViewById(R.id.app_video_box);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and spot make a tap rather than a drag.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        // 400 ms of looper time lets delayed work started by the tap run before the caller goes
        // on.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** Shows the controls and picks the menu's position-th item. */
    private void clickMenuItem(PlayerActivity activity, int position) {
        tapVideo(activity);
        click(activity, R.id.app_video_menu);
        clickPopupItem(position);
    }

    private void clickPopupItem(int position) {
        // This relies on the latest popup being the menu just opened, with a ListView as its
        // content.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // A fresh row view is made for the position, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until a background load (a thread or an HTTP call) has posted back. */
    private static void awaitText(TextView view, String text) throws InterruptedException {
        // At most 100 rounds run, about 2 s of real sleep and 10 s of looper time. After that,
        // assertEquals reports the text actually seen.
        for (int i = 0; i < 100 && !text.equals(view.getText().toString()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void v11HiddenVideoPlaysFromTheVaultWithTheFolderAsPlayList() throws Exception {
        // Only this test goes through the vault, so only it needs storage access.
        grantStorage();
        FileExplorerActivity home = openHome(null);
        String videos = home.getString(R.string.video);
        byte[] bytes = "....ftypisom".getBytes();
        File dive = VaultTestSupport.makeFile("Movies/dive.mp4", bytes);
        File reef = VaultTestSupport.makeFile("Movies/reef.mp4", bytes);
        hide(folderId(videos), dive, reef);
        // Videos are hidden as they are (no header): the player opens the private file itself.
        Set<DataSource> stored = new HashSet<>();
        for (List<String> row : rows("SELECT a1 FROM Files")) {
            assertArrayEquals(bytes, Files.readAllBytes(new File(row.get(0)).toPath()));
            // These are the data sources of the stored copies, as the player would open them from
            // file URIs.
            stored.add(DataSource.toDataSource(app, Uri.fromFile(new File(row.get(0))), null));
        }
        // Only those sources get a duration, and any other path, such as the original, gets no
        // media info.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> stored.contains(ds) ? new ShadowMediaPlayer.MediaInfo(duration, 0) : null);

        row(home, R.id.recycler_view, videos).performClick();
        waitFor(() -> row(home, R.id.recycler_view, "reef.mp4") != null);
        // Waiting for reef.mp4 first means both rows are on screen before dive.mp4 is tapped.
        row(home, R.id.recycler_view, "dive.mp4").performClick();
        PlayerActivity activity = open(shadowOf(home).getNextStartedActivity()).get();
        XVideoView videoView = activity.findViewById(R.id.video_view);
        TextView title = activity.findViewById(R.id.app_video_title);
        assertTrue(videoView.isPlaying());
        assertEquals("dive.mp4", title.getText().toString());

        tapVideo(activity);
        click(activity, R.id.video_next);
        // Next moves to reef.mp4, so the folder's other video is in the play list.
        assertEquals("reef.mp4", title.getText().toString());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void p1PlayPauseSeekToolsAndSleepTimer() throws Exception {
        PlayerActivity activity = open(makeFile("clip.mp4", null)).get();
        XVideoView videoView = activity.findViewById(R.id.video_view);
        assertTrue(videoView.isPlaying());

        tapVideo(activity);
        click(activity, R.id.app_video_play);
        assertFalse(videoView.isPlaying());
        click(activity, R.id.app_video_play);
        assertTrue(videoView.isPlaying());

        // A finger on the middle of the seek bar: the preview box shows under it, inside the
        // bar's row, and lifting it seeks there.
        SeekBar seekBar = activity.findViewById(R.id.app_video_seekBar);
        float middle = seekBar.getWidth() / 2f;
        // The down event lands at half the bar's width and at y 1, so the drag begins at the
        // middle.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 1, 0));
        ShadowLooper.idleMainLooper();
        View preview = activity.findViewById(R.id.thumb_layout);
        float left = preview.getX(), finger = seekBar.getLeft() + middle;
        // The preview must cover the finger's x in the parent's coordinates, seekBar.getLeft()
        // plus the touch x, and must fit between 0 and the parent's width.
        assertTrue(preview.isShown() && left <= finger && finger <= left + preview.getWidth());
        assertTrue(left >= 0 && left + preview.getWidth() <= ((View) seekBar.getParent()).getWidth());
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 1, 0));
        ShadowLooper.idleMainLooper();
        // 3600000 ms is the position the test expects for a finger at half the bar, and the delta
        // of 36000 allows 1% of it.
        assertEquals(3600000, videoView.getCurrentPosition(), 36000);

        click(activity, R.id.rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        click(activity, R.id.bg_ripple_night_mode);
        assertEquals(0x80000000, ((ColorDrawable) activity.findViewById(R.id.night_mode_mask).getBackground()).getColor());
        click(activity, R.id.mute);
        assertEquals(app.getString(R.string.mute_on), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.app_video_scale_type);
        assertEquals(1, videoView.getAspectMode());

        click(activity, R.id.speed_btn);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.speed_15).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1.5x", ((TextView) activity.findViewById(R.id.speed_text)).getText().toString());
        shadowOf(app).getLatestPopupWindow().dismiss();

        click(activity, R.id.app_video_lock);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_video_locked).getVisibility());
        click(activity, R.id.app_video_locked);
        assertEquals(View.GONE, activity.findViewById(R.id.app_video_locked).getVisibility());

        click(activity, R.id.bg_ripple_timer_container);
        PopupWindow timer = shadowOf(app).getLatestPopupWindow();
        ListView times = timer.getContentView().findViewById(R.id.list);
        times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1);
        // Looper time jumps 14 minutes without any real wait.
        ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES);
        assertFalse(activity.isFinishing());
        // The activity is not finished after 14 minutes but is finished 61 s later. The chosen
        // time therefore ends it between 14 minutes and 15 minutes 1 second after the choice.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void p1PlayListRepeatModesAndErrorRetry() throws Exception {
        // A 5 s duration lets the looper reach each file's end within a few idle seconds.
        duration = 5000;
        PlayerActivity activity = open(0, makeFile("short_a.mp4", null), makeFile("short_b.mp4", null), makeFile("broken.mp4", null)).get();
        TextView title = activity.findViewById(R.id.app_video_title);
        assertEquals("short_a.mp4", title.getText().toString());

        tapVideo(activity);
        click(activity, R.id.video_next);
        assertEquals("short_b.mp4", title.getText().toString());

        // Loop mode (order, shuffle, repeat one, loop), set in the play list: the end of the last
        // item starts the first.
        click(activity, R.id.app_video_list);
        click(activity, R.id.repeat_mode);
        click(activity, R.id.repeat_mode);
        click(activity, R.id.repeat_mode);
        // Three taps from the starting mode, order, pass shuffle and repeat one to reach loop.
        click(activity, R.id.down_btn);
        tapVideo(activity);
        click(activity, R.id.video_next);
        assertEquals("broken.mp4", title.getText().toString());
        // 6 s of looper time passes the 5 s end of broken.mp4, and loop mode starts short_a.mp4
        // again instead of finishing.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("short_a.mp4", title.getText().toString());
        assertFalse(activity.isFinishing());

        // A file the player can't open: the error dialog.
        File broken = new File(app.getFilesDir(), "broken.mp4");
        // The path must be where makeFile put broken.mp4, so that this data source matches the one
        // the player opens.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(broken), null), new IOException("broken"));
        tapVideo(activity);
        click(activity, R.id.video_previous);
        assertEquals("broken.mp4", title.getText().toString());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.dismiss();

        // An error reported while a file plays shows the replay panel; replay plays the file again.
        ShadowMediaPlayer.resetStaticState();
        // The static state was just cleared, dropping that exception and the earlier provider.
        // This info reports server died 1 s in, and the 2 s idle below lets it arrive.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(duration, 0);
        failing.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> failing);
        tapVideo(activity);
        click(activity, R.id.video_next);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Media info without an error is set before the replay, so the file plays again without
        // the error.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        click(activity, R.id.app_video_replay_icon);
        assertFalse(activity.findViewById(R.id.app_video_replay).isShown());
        assertTrue(((XVideoView) activity.findViewById(R.id.video_view)).isPlaying());
    }

    @Test
    public void p2SubtitleDownloadTimingDelayStyleAndFile() throws Exception {
        // The served folder holds movie.srt with two cues: one at 2 to 4 s with an italic tag, and
        // Bye at 6 to 8 s.
        File folder = new File(app.getCacheDir(), "served");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "movie.srt"))) {
            out.write("1\n00:00:02,000 --> 00:00:04,000\nHello <i>there</i>\n\n2\n00:00:06,000 --> 00:00:08,000\nBye\n".getBytes("UTF-8"));
        }
        // Port 0 lets the server choose a free port, which getPort reads back.
        SubtitleServer server = new SubtitleServer(0, folder);
        server.start();
        try {
            // commit writes synchronously, so the activity finds the server address when it
            // starts.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("subtitleServer", "http://127.0.0.1:" + server.getPort() + "/").commit();
            PlayerActivity activity = open(makeFile("movie.mp4", null)).get();
            clickMenuItem(activity, 2);
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.subtitle_download).performClick();

            TextView subtitle = activity.findViewById(R.id.subtitle_text);
            // The italic tag is stripped from the first cue's text.
            awaitText(subtitle, "Hello there");
            assertTrue(new File(app.getFilesDir(), "movie.srt").isFile());
            // A touch the parent takes over ends in a cancel: the next cue still shows.
            subtitle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            subtitle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
            // At 7 s, whenever the download came in.
            ((XVideoView) activity.findViewById(R.id.video_view)).seekTo(7000);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // At 7 s the second cue, from 6 to 8 s, shows.
            assertEquals("Bye", subtitle.getText().toString());

            // A delay of -4 s brings the first cue back.
            clickMenuItem(activity, 2);
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.subtitle_adjust).performClick();
            ((TextView) activity.findViewById(R.id.adjust_text)).setText("-4");
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // With a -4 s delay the shown time is 7 − 4 = 3 s, which falls inside the first cue at
            // 2 to 4 s.
            assertEquals("Hello there", subtitle.getText().toString());

            // The style panel sets the subtitle's size.
            clickMenuItem(activity, 2);
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.subtitle_personality).performClick();
            SeekBar size = activity.findViewById(R.id.subtitle_size_seek_bar);
            // The listener is called directly, as if the user had dragged the bar to 15.
            shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 15, true);
            // textSize is in pixels, so dividing by scaledDensity gives 30 sp for progress 15,
            // within 0.5.
            assertEquals(30f, subtitle.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.5f);
            click(activity, R.id.panel_close);

            // Another subtitle file picked from the video's folder replaces the downloaded one.
            try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "other.srt"))) {
                // A single cue from 0 to 60 s covers the current position whatever the delay.
                out.write("1\n00:00:00,000 --> 00:01:00,000\nOther\n".getBytes("UTF-8"));
            }
            clickMenuItem(activity, 2);
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.subtitle_open_from).performClick();
            ListView files = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
            // Each row of the file list is matched by its R.id.text label, and every match is
            // clicked.
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                View row = files.getAdapter().getView(i, null, files);
                if ("other.srt".equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                    files.performItemClick(row, i, i);
                }
            }
            awaitText(subtitle, "Other");
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    /**
     * The platform player as a device runs it on a video with a video track and two audio tracks
     * (Robolectric's knows no tracks): it lists and selects them, tells the selected one, and
     * refuses to deselect an audio track (only a timed-text track can be).
     */
    @Implements(MediaPlayer.class)
    public static class ShadowTwoAudioTracksPlayer extends ShadowMediaPlayer {
        /**
         * Track index 1, the first audio track, stays selected until a select call changes it.
         */
        private int audio = 1;
        @RealObject
        private MediaPlayer player;

        /** Takes in the tracks once prepared, as the platform's player does. */
        @Override
        public void invokePreparedListener() {
            // Loading the tracks before the prepared callback lets the activity see three tracks
            // when it is notified.
            ReflectionHelpers.callInstanceMethod(player, "populateInbandTracks");
            super.invokePreparedListener();
        }

        /**
         * Stands in for the native invoke: it answers the three calls the track code uses and
         * returns a status for each.
         */
        @Implementation
        protected int native_invoke(Parcel request, Parcel reply) {
            // The request is rewound and its interface token checked, so the next int read is the
            // call code.
            request.setDataPosition(0);
            request.enforceInterface("android.media.IMediaPlayer");
            int call = request.readInt();
            if (call == 1) { // the track list
                int[] types = {ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO};
                // The reply starts with the track count, 3. Each entry is 1, the type, a null
                // string, "eng" and, for audio only, false.
                reply.writeInt(types.length);
                for (int type : types) {
                    reply.writeInt(1);
                    reply.writeInt(type);
                    reply.writeString(null);
                    reply.writeString("eng");
                    if (type == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        reply.writeBoolean(false);
                    }
                }
            } else if (call == 4) { // select a track
                // Stores the requested index, so that call 7 reports it for the audio type.
                audio = request.readInt();
            } else if (call == 7) { // the selected track of a type
                // For any other type the reply is 0.
                reply.writeInt(request.readInt() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO ? audio : 0);
            }
            // Call 5 deselects a track: the platform answers INVALID_OPERATION for this one.
            return call == 5 ? -38 : 0;
        }
    }

    @Test
    @Config(shadows = ShadowTwoAudioTracksPlayer.class)
    public void p3DecoderAudioPropertiesShareAndFeedback() throws Exception {
        File film = new File(Environment.getExternalStorageDirectory(), "film.mp4");
        film.getParentFile().mkdirs();
        new FileOutputStream(film).close();
        PlayerActivity activity = open(film).get();
        XVideoView videoView = activity.findViewById(R.id.video_view);
        // The hardware decoder is the default.
        assertTrue(videoView.isHardwareDecoder());

        clickMenuItem(activity, 0);
        AlertDialog decoder = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the decoder dialog switches to software decoding without stopping playback.
        decoder.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(videoView.isHardwareDecoder());
        assertTrue(videoView.isPlaying());

        // The second audio track is chosen in place of the first, and the video plays on.
        clickMenuItem(activity, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        // Position 2 is the track index of the second audio track: 0 is video, and 1 and 2 are
        // audio. native_invoke stores 2 and returns it for the audio type.
        assertEquals(2, videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
        assertTrue(videoView.isPlaying());

        // Item 3 opens a submenu: 0 is properties, 1 is share, and 2 is a dialog that pauses
        // playback.
        clickMenuItem(activity, 3);
        clickPopupItem(0);
        Dialog properties = ShadowDialog.getLatestDialog();
        assertEquals("film.mp4", ((TextView) properties.findViewById(R.id.value_name)).getText().toString());
        properties.dismiss();

        clickMenuItem(activity, 3);
        clickPopupItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);

        clickMenuItem(activity, 3);
        clickPopupItem(2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void p4HeadsetButtonsAndUnplugControlPlayback() throws Exception {
        PlayerActivity activity = open(makeFile("song.mp4", null)).get();
        XVideoView videoView = activity.findViewById(R.id.video_view);
        assertTrue(videoView.isPlaying());

        // Media buttons reach the session's manager (the session's callback and, below API 21,
        // XMediaButtonReceiver hand them to handleIntent). A single press toggles playback once no
        // second press follows within 400 ms.
        Field field = MediaSessionManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        // The manager's static instance is read by reflection so that handleIntent can be called
        // directly.
        MediaSessionManager manager = (MediaSessionManager) field.get(null);
        // A headset hook key-down wrapped in ACTION_MEDIA_BUTTON; the same intent is sent for
        // every press below.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertTrue(manager.handleIntent(press));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Playback continues 100 ms after the press because the toggle waits out the 400 ms
        // window, and it is paused 500 ms later.
        assertTrue(videoView.isPlaying());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(videoView.isPlaying());
        // The 400 ms window is measured on the wall clock.
        Thread.sleep(450);
        // Sleeping 450 ms of real time puts this press outside the previous one's window.
        manager.handleIntent(press);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(videoView.isPlaying());
        // Two quick presses mean "next" and no toggle: with no play list, there is none.
        Thread.sleep(450);
        manager.handleIntent(press);
        // Both presses fall within one window, so they count as two presses.
        manager.handleIntent(press);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.no_next_video), ShadowToast.getTextOfLatestToast());
        assertTrue(videoView.isPlaying());

        // Unplugging the headset pauses.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Idling lets the broadcast reach its receiver.
        ShadowLooper.idleMainLooper();
        assertFalse(videoView.isPlaying());
    }
}
