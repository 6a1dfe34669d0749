/*
 * Wires the player screen's lifecycle to VideoPlayerController: onCreate builds the controller
 * with a FullscreenController, loads the play list from the intent and starts the chosen item at
 * its saved position. The media session is attached in onStart, detached in onStop and released
 * with the controller in onDestroy. Back and key presses go to the controller first. The remaining
 * public methods change window flags and the system bars to match the playback state.
 */
package vault.videolocker.galleryvault.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.inplayer.widget.VideoPlayerController;

import java.util.ArrayList;

import defaults.downloader.inplayer.MediaSessionManager;
import defaults.downloader.inplayer.StateListener;
import defaults.filehider.FullscreenController;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.content.RecentMediaStorage;

/**
 * The video player's screen: opened by the vault with the video's file URI as the intent's data
 * and the folder's videos as the play list (EXTRA_PLAY_LIST, with EXTRA_PLAY_INDEX the item the
 * data names). VideoPlayerController runs the screen; this activity hands it the lifecycle, keys
 * and media buttons, and shows the play state in the window.
 */
public class PlayerActivity extends AppCompatActivity implements StateListener {

    /** ArrayList of VideoPlayListBean. */
    public static final String EXTRA_PLAY_LIST = "playList";
    public static final String EXTRA_PLAY_INDEX = "playIndex";
    public static final String EXTRA_PLAY_LIST_NAME = "playListName";

    private VideoPlayerController controller;
    private FullscreenController fullscreenController;
    private boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        fullscreenController = new FullscreenController(this);
        // init() returns the controller, so construction and set-up are chained; the same
        // FullscreenController is kept here, so both drive one system-bar state.
        controller = new VideoPlayerController(this, fullscreenController).init();
        controller.setCallback(this);

        ArrayList<VideoPlayListBean> list = getIntent().getParcelableArrayListExtra(EXTRA_PLAY_LIST);
        // Defaults to 0, the first item, when the intent gives no index; it must be a valid
        // position in the list for list.get below.
        int index = getIntent().getIntExtra(EXTRA_PLAY_INDEX, 0);
        controller.setPlayList(getIntent().getStringExtra(EXTRA_PLAY_LIST_NAME), list, index);
        // Each item resumes where its recent-media record left it, with the settings saved there.
        RecentMediaStorage storage = new RecentMediaStorage(this);
        // Done before playItem, so even the first item starts from its saved position; a saved
        // position always wins, while saved extraInfo only fills in what the intent left empty.
        for (VideoPlayListBean bean : list) {
            RecentMediaStorage.DBBean record = storage.getRecord(bean.path);
            if (record != null) {
                bean.position = record.position;
                if (bean.extraInfo == null) {
                    bean.extraInfo = record.extraInfo;
                }
            }
        }
        controller.playItem(list.get(index));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached on every start and detached on every stop, so each visible period has exactly
        // one attach; release in onDestroy ends the session for good.
        MediaSessionManager.init(controller).attach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        // Called on every pause, not only when finishing, so playback stops whenever the screen
        // leaves the foreground.
        controller.pauseForDestroy();
        super.onPause();
    }

    @Override
    protected void onStop() {
        MediaSessionManager.detach(this, controller);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before its media session is released.
        controller.onDestroy();
        MediaSessionManager.release(controller);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Only a press the controller does not consume closes the activity.
        if (!controller.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the controller does not handle fall through to the default handling.
        return controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * The controls were shown (true) or hidden (false): hidden controls take the system bars along.
     */
    @Override
    public void onControlsVisibilityChanged(boolean shown) {
        // Showing the controls leaves the system bars as they are.
        if (!shown) {
            hideSystemUi();
        }
    }

    public void exit() {
        finish();
    }

    public void setPlayState(boolean playing) {
        this.playing = playing;
    }

    public void onPlayPaused() {
        // Without a playing video the screen may turn off again, undoing keepScreenOn.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void updatePausedUi() {
        fullscreenController.show();
    }

    public void onPlayStarted() {
        keepScreenOn();
    }

    public void updatePlayingUi() {
        hideSystemUi();
    }

    public void hideSystemUi() {
        fullscreenController.hideInternal(true);
    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Toggles the window's FLAG_FULLSCREEN, apart from the system-bar state that
     * FullscreenController keeps.
     */
    public void setFullscreenMode(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void hideStatusBar() {
        hideSystemUi();
    }

    public void updateSystemUi() {
        // Reapplies the system-bar state FullscreenController currently holds, shown or hidden,
        // without changing it.
        if (fullscreenController.isVisible()) {
            fullscreenController.showInternal(true);
        } else {
            fullscreenController.hideInternal(true);
        }
    }

    /**
     * The sleep timer ran out: playback stops where it is, with its position saved.
     */
    public void stopPlayback() {
        controller.pausePlayback(true);
    }

    public void finishPlayback() {
        finish();
    }
}
