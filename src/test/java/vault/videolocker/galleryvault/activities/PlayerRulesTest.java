/*
 * Robolectric tests that drive PlayerActivity through key presses, its touch listener, button
 * clicks and controller lifecycle, then check the video view's gain and position, the shown title
 * and whether the screen is finishing. Every screen is opened through the shared base, which sets
 * the platform player's duration from the `duration` field and closes any screen still alive after
 * each test. Playback time is moved forward only by idling the main looper for a given time, so
 * each wait is an exact step in position.
 */
package vault.videolocker.galleryvault.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridania.inplayer.widget.XVideoView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import vault.videolocker.galleryvault.R;

/** The rules the player jobs rest on: volume boost, seek arithmetic, repeat and shuffle order, resume records. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest extends PlayerTestBase {

    /**
     * Sends only the down event, then drains the main looper so the handler's posted work has run
     * before the caller asserts.
     */
    private static void key(PlayerActivity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void volumeKeysBoostAboveTheMaximumAndTheBoostDropsWhenTheSystemVolumeMoves() throws Exception {
        // Starting one step below the maximum means the first press only reaches the maximum and
        // the later presses are the ones that boost.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        ActivityController<PlayerActivity> controller = open(makeFile("loud.mp4", null));
        PlayerActivity activity = controller.get();
        XVideoView videoView = activity.findViewById(R.id.video_view);

        // From max-1, one press brings the system volume to max and the gain stays at 1.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1f, videoView.getVolumeGain(), 0.001f);
        // Two more presses leave the system volume at max and add 1/max each to the gain; if max
        // were 15 the gain would be 1 + 2/15, about 1.133.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1f + 2f / max, videoView.getVolumeGain(), 0.001f);
        // A down press first takes back one boost step, 1/max, before the system volume itself
        // would fall.
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1f + 1f / max, videoView.getVolumeGain(), 0.001f);

        // Turned down elsewhere while away: back on the screen, the boost is gone.
        controller.pause();
        // The volume is changed while the screen is paused, so only the resume path can see it and
        // drop the gain back to 1.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 3, 0);
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1f, videoView.getVolumeGain(), 0.001f);
    }

    @Test
    public void horizontalDragSeeksByTheFractionOfTheScreen() throws Exception {
        PlayerActivity activity = open(makeFile("drag.mp4", null)).get();
        XVideoView videoView = activity.findViewById(R.id.video_view);
        // Playback is started so the position moves; `start` is taken after one idle so the seek
        // is measured from there.
        activity.findViewById(R.id.app_video_play).performClick();
        ShadowLooper.idleMainLooper();
        int start = videoView.getCurrentPosition();

        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // The drag is scaled by the longer screen side, whatever the orientation.
        float longSide = Math.max(width, height);
        // a drag across half the long side seeks by half of 22 s

        View box = activity.findViewById(R.id.app_video_box);
        View.OnTouchListener touch = shadowOf(box).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // A fixed y keeps the gesture purely horizontal.
        float y = height / 2f;
        touch.onTouch(box, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A short first move, then the long one; the total x travel from 10 to 10 + longSide/2 is
        // half the long side.
        touch.onTouch(box, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, y, 0));
        touch.onTouch(box, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10 + longSide / 2, y, 0));
        touch.onTouch(box, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10 + longSide / 2, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Half of 22000 ms is 11000 ms, checked within 300 ms.
        assertEquals(start + 11000, videoView.getCurrentPosition(), 300);
    }

    @Test
    public void repeatOneReplaysTheItemAndShuffleNeverRepeatsTheCurrentOne() throws Exception {
        // Five-second videos, so a six-second idle later runs past the end of one.
        duration = 5000;
        // Opens at index 1 of three, so the first title is s1.mp4.
        PlayerActivity activity = open(1, makeFile("s0.mp4", null), makeFile("s1.mp4", null), makeFile("s2.mp4", null)).get();
        TextView title = activity.findViewById(R.id.app_video_title);
        assertEquals("s1.mp4", title.getText().toString());

        View repeat = activity.findViewById(R.id.repeat_mode);
        // After one click of the mode button, each of six next presses must give a different title
        // than before, never the current one again.
        repeat.performClick();
        for (int i = 0; i < 6; i++) {
            String before = title.getText().toString();
            activity.findViewById(R.id.video_next).performClick();
            ShadowLooper.idleMainLooper();
            assertNotEquals(before, title.getText().toString());
        }
        // A second click changes the mode again; idling 6 s, past the 5 s end, must keep the same
        // title and leave the screen open, so the end replays the item.
        repeat.performClick();
        String current = title.getText().toString();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(current, title.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumeRecordsKeepPositionAndDecoderAndForgetAFinishedVideo() throws Exception {
        // The retriever is given the same 40000 ms as the player, so both sources of the length
        // agree.
        duration = 40000;
        File file = makeFile("film.mp4", null);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "40000");
        ActivityController<PlayerActivity> first = open(file);
        // Opens the menu, takes its first item, then the second entry of the dialog it shows; the
        // later check on the decoder shows this choice turns hardware decoding off.
        first.get().findViewById(R.id.app_video_menu).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView menu = (android.widget.ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Plays 30 s of the 40 s, then closes the screen fully so the resume record is written.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        first.pause().stop().destroy();

        ActivityController<PlayerActivity> second = open(file);
        XVideoView videoView = second.get().findViewById(R.id.video_view);
        assertFalse(videoView.isHardwareDecoder());
        // Reopened, it must keep the software decoder and start near 30000 ms, within 1.5 s.
        assertEquals(30000, videoView.getCurrentPosition(), 1500);
        // Played to the end: the next opening starts over.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // 15 s more, 45 s in all, passes the 40 s end, so the screen finishes itself.
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        // A third opening starts near 0 because the finished video's record is gone.
        assertEquals(0, ((XVideoView) open(file).get().findViewById(R.id.video_view)).getCurrentPosition(), 1000);
    }
}
