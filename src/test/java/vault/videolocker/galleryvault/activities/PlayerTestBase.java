/*
 * A base for player tests that tells Robolectric's media player how long each source is, builds
 * play-list intents like the vault's, and tracks every screen it opens. The media info provider
 * reads the `duration` field at each call, so a test must set `duration` before calling open.
 * After each test every tracked screen that is still alive is paused, stopped and destroyed.
 */
package vault.videolocker.galleryvault.activities;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bridania.inplayer.bean.VideoPlayListBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the player tests share: the platform player's media info, and the screens they open and close. */
public abstract class PlayerTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by open, in order, so teardown can close the ones still alive.
     */
    private final List<ActivityController<PlayerActivity>> opened = new ArrayList<>();
    /** The length of the videos opened next: the platform player under Robolectric knows a source only by the media info given here. */
    protected int duration = 7200000;

    @Before
    public void setUpPlayer() {
        // The lambda captures this and reads duration when the player asks, not when the provider
        // is set.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    @After
    public void tearDownPlayer() {
        // The media session is one per process: each screen gives it back as Android would.
        for (ActivityController<PlayerActivity> controller : opened) {
            // Screens a test has already destroyed itself are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** A file in the app's files folder: the text given, or 1 KB of zeros. */
    protected File makeFile(String name, String content) throws Exception {
        // Reusing a name overwrites the earlier file, since the stream truncates it.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Null content gives 1024 zero bytes; other text is written as UTF-8.
            out.write(content == null ? new byte[1024] : content.getBytes("UTF-8"));
        }
        return file;
    }

    protected ActivityController<PlayerActivity> open(Intent intent) {
        // setup() takes the screen through create, start and resume; the idle then runs what it
        // posted, so the caller sees a ready player.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        opened.add(controller);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The player as the vault opens a folder's video: the folder's videos as the play list, from the index-th, each titled with its file's name. */
    protected ActivityController<PlayerActivity> open(int index, File... videos) {
        ArrayList<VideoPlayListBean> list = new ArrayList<>();
        for (File video : videos) {
            VideoPlayListBean bean = new VideoPlayListBean();
            bean.path = video.getAbsolutePath();
            bean.title = video.getName();
            // Each entry gets the current duration, matching what the media player will report.
            bean.duration = duration;
            list.add(bean);
        }
        // The data URI and the index extra both point at videos[index]; an index outside the array
        // throws before any screen opens.
        return open(new Intent(app, PlayerActivity.class).setData(Uri.fromFile(videos[index]))
                .putParcelableArrayListExtra(PlayerActivity.EXTRA_PLAY_LIST, list).putExtra(PlayerActivity.EXTRA_PLAY_INDEX, index));
    }

    /** The player as the vault opens the only video of a folder. */
    protected ActivityController<PlayerActivity> open(File video) {
        return open(0, video);
    }
}
