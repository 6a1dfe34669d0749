/*
 * Plays one downloaded video taken from the intent record, loops it when it ends, and overlays
 * mute and orientation buttons whose visibility follows the media controller. Setup runs once from
 * onCreate. onPause saves the playback position and restores the stream volume read at setup;
 * onResume seeks back and applies the mute again. The mute flag and orientation live in UserPrefs
 * and are shared by the volume keys, the mute button and configuration changes, which update the
 * icon, the stored flag and the music stream together. Once the player is prepared, the video size
 * drives adjustVideoLayout.
 */
package browser.videodownloader.five.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.ErrorReporter;
import defaults.downloader.download.DownloadInfo;
import defaults.filehider.UserPrefs;

import java.io.File;

import vault.videolocker.galleryvault.R;

public class VideoPreActivity extends AppCompatActivity implements View.OnClickListener {
    public VideoView videoView;

    public MediaController mediaController;

    /**
     * Row holding the mute and fullscreen buttons; only the controller's show and hide overrides
     * change its visibility.
     */
    public LinearLayout actionLayout;
    private ImageView volumeIcon;

    private ImageView fullscreenIcon;
    private AudioManager audioManager;

    /**
     * Music stream volume read in setupPlayer before any mute is applied; onPause writes it back,
     * so leaving the screen undoes a mute made here.
     */
    private int savedVolume;
    /**
     * Level to go back to when unmuting (1 when it is 0). It starts at the opening volume and
     * follows the volume keys.
     */
    private int volumeBeforeMute;
    /**
     * Milliseconds to seek to on resume; pausePlayback sets it only when the view can pause, and
     * completion sets it to 1.
     */
    public int playbackPosition;

    // 1 = 横屏(全屏), 0 = 竖屏
    private int fullscreenMode;
    /**
     * Video size in pixels from the prepared player; both stay 0 until onPrepared, and
     * adjustVideoLayout does nothing while either is 0.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * Runs the delayed controller show from resumePlayback; built with the no-argument Handler
     * constructor during construction, so it uses that thread's looper.
     */
    private DelayHandler delayHandler = new DelayHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pre);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be found before setupPlayer, which attaches the controller and listeners to it.
        videoView = findViewById(R.id.video);
        setupPlayer();
    }

    public void setupPlayer() {
        // Without a record the activity closes at once and no player state is set up.
        DownloadInfo info = (DownloadInfo) getIntent().getSerializableExtra("record");
        if (info == null) {
            finish();
            return;
        }

        Uri uri;
        // A local file that exists is played from its absolute path; otherwise the record's title
        // string is parsed as the URI.
        File file = info.getFile(this);
        if(file.exists()){
            uri = Uri.parse(file.getAbsolutePath());
        }else{
            uri = Uri.parse(info.getTitle());
        }

        actionLayout = findViewById(R.id.action_layout);

        findViewById(R.id.volume_layout).setOnClickListener(this);
        volumeIcon = findViewById(R.id.volume);

        findViewById(R.id.fullscreen_layout).setOnClickListener(this);
        fullscreenIcon = findViewById(R.id.fullscreen);

        // 音量键控制音乐流
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Goes through the context wrapper set in attachBaseContext, so the audio service comes
        // from the application context.
        audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);

        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBeforeMute = savedVolume;

        //音量为0，就是静音
        if(savedVolume <= 0){
            UserPrefs.getInstance(this).setMute(true);
        }

        //静音audioManager
        if(UserPrefs.getInstance(this).getMute()){
            // A mute stored from an earlier session silences the stream here as well, even when
            // the current volume is above 0.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        }

        //更新ImageView
        updateVolumeIcon();

        //设置MediaController
        mediaController = new MediaController(this){
            // Each override first runs the base show or hide, then matches the action layout to
            // it; any exception is printed and not rethrown.
            @Override
            public void hide() {
                try{
                    super.hide();
                    Logger.e("controller hide");
                    if(actionLayout != null){
                        actionLayout.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void show() {
                try{
                    super.show();
                    Logger.e("controller show");
                    if(actionLayout != null){
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // 循环播放
                playbackPosition = 1;
                // The field is updated before seeking, so a resume before the next pause also
                // restarts at 1 ms.
                videoView.seekTo(playbackPosition);
                videoView.start();
                BrowserLogEvent.downloaderLogEvent(VideoPreActivity.this, "videoPreActivity", "播放视频完成");
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                BrowserLogEvent.downloaderLogEvent(VideoPreActivity.this, "videoPreActivity", "视频播放页面-视频播放错误");
                Toast.makeText(VideoPreActivity.this, getString(R.string.toast_cant_play_video), Toast.LENGTH_LONG).show();
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own; the toast and finish replace it.
                return true;
            }
        });

        // Start is requested right after setting the URI; VideoView holds it as the target state
        // and begins playing once the player is prepared.
        try{
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.requestFocus();
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.getInstance().logException(this, e);
        }

        //触摸事件
        findViewById(R.id.video_layout).setOnClickListener(this);

        //全屏/垂直模式
        fullscreenMode = UserPrefs.getInstance(this).getScreenOrientation();
        // Value 1 forces landscape; any other stored value gives portrait.
        if(fullscreenMode == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        updateFullscreenIcon();
        BrowserLogEvent.logBrowserEvent(this, "view video");

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The first resize happens here, because the size is only known once the player is
                // prepared; later resizes come from onConfigurationChanged.
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                adjustVideoLayout();
            }
        });
    }

    /**
     * The icon follows the stored mute flag, not the actual stream volume.
     */
    private void updateVolumeIcon() {
        if(UserPrefs.getInstance(this).getMute()){
            volumeIcon.setImageResource(R.drawable.ic_volume_off_white_24dp);
        }else{
            volumeIcon.setImageResource(R.drawable.ic_volume_up_white_24dp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks to the saved position and shows the controller 500 ms later.
        resumePlayback();
        try {
            //恢复mute
            if(UserPrefs.getInstance(this).getMute()) {
                // Flag 0 mutes again without the system volume panel, unlike setup, which passes
                // FLAG_SHOW_UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(this, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        try {
            // Restores the level read at setup, whatever mute or key changes happened since.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(this, e);
        }

        //保存设置
        UserPrefs.getInstance(this).setScreenOrientation(fullscreenMode);
        // Stores the current orientation so the next setupPlayer opens in the same mode.
        UserPrefs.getInstance(this).save(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only landscape and portrait change the mode; any other orientation value keeps it, but
        // the icon and layout are still refreshed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            fullscreenMode = 1;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreenMode = 0;
        }

        updateFullscreenIcon();
        adjustVideoLayout();
    }

    public void resumePlayback() {
        try {
            videoView.seekTo(playbackPosition);
            if (delayHandler != null) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once onDestroy has nulled the controller or the view, since the
                        // post can run after teardown.
                        if (mediaController != null && videoView != null) {
                            try {
                                mediaController.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorReporter.getInstance().logException(VideoPreActivity.this, e);
                            }
                        }
                    }
                }, 500);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void pausePlayback() {
        try {
            // When the view cannot pause, the previous playbackPosition is kept for the next
            // resume.
            if (videoView.canPause()) {
                videoView.pause();
                playbackPosition = videoView.getCurrentPosition();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clears every child of the controller's parent; a null parent throws, and that exception
        // is caught and printed.
        if(mediaController != null){
            try{
                ((ViewGroup)mediaController.getParent()).removeAllViews();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Nulling this and videoView makes a pending delayed show from resumePlayback do nothing.
        mediaController = null;

        //清空videoview内存
        try {
            if(videoView != null) {
                videoView.suspend();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView = null;

        // Clears Glide's memory cache; Glide requires this call on the main thread, where
        // onDestroy runs.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so the audio service is fetched from the application context;
        // every other service comes from the wrapped context as usual.
        super.attachBaseContext(new ContextWrapper(newBase){
            @Override
            public Object getSystemService(String name) {
                try{
                    if(AUDIO_SERVICE.equals(name)) {
                        return getApplicationContext().getSystemService(name);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.video_layout:
                BrowserLogEvent.downloaderLogEvent(this, "videoPreActivity", "click video layout");
                Logger.e("video layout click");
                // A tap only shows the controller; a tap while it is showing does nothing, and
                // hiding is left to the controller's own timeout.
                if(mediaController != null && !mediaController.isShowing() && videoView != null){
                    try{
                        mediaController.show();
                    }catch (Exception e){
                        e.printStackTrace();
                        ErrorReporter.getInstance().logException(this, e);
                    }
                }
                break;

            case R.id.volume_layout:
                BrowserLogEvent.downloaderLogEvent(this, "videoPreActivity", "click mute");
                //点击静音
                UserPrefs.getInstance(this).setMute(!UserPrefs.getInstance(this).getMute());
                UserPrefs.getInstance(this).save(this);

                if(UserPrefs.getInstance(this).getMute()){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

                }else{
                    // For example, if the volume keys last left the stream at 7, unmuting sets 7
                    // again; the mute button itself never changes volumeBeforeMute.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(volumeBeforeMute, 1), 0);
                }

                updateVolumeIcon();
                break;

            case R.id.fullscreen_layout:
                BrowserLogEvent.downloaderLogEvent(this, "videoPreActivity", "change screen orientation");
                // Only the orientation request and the mode change here; the icon and layout are
                // refreshed in onConfigurationChanged.
                if(fullscreenMode == 1){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullscreenMode = 0;
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullscreenMode = 1;
                }

                break;
        }
    }

    private void updateFullscreenIcon() {
        if(fullscreenMode == 1){
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
        }else{
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_white_24dp);
        }
    }

    /**
     * Fits the view to the screen while keeping the video's aspect ratio, in float arithmetic. For
     * a 1920x1080 video on a portrait screen 1080 wide, the size is 1080 by 1080*1080/1920 = 607;
     * on a landscape screen 1080 high, it is 1920*1080/1080 = 1920 wide by 1080.
     */
    public void adjustVideoLayout(){
        if(videoWidth == 0 || videoHeight == 0){
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Logger.e("screenWidth = " + screenWidth +"...screenHeight = " +screenHeight);
        Logger.e("videoWidth = " + videoWidth +".. videoHeight = "+ videoHeight);
        if(fullscreenMode == 0){
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = screenWidth;
            lp.height = (int)((screenWidth * 1.0f * videoHeight) / videoWidth);

            videoView.setLayoutParams(lp);
        }else{
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = (int)((videoWidth * 1.0f * screenHeight) / videoHeight);
            lp.height = screenHeight;

            videoView.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes at once instead of going through the default key handling.
                finish();
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                // Moves the music stream one step, then records the new level as the unmute
                // target; any raise clears the stored mute.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                volumeBeforeMute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                UserPrefs.getInstance(this).setMute(false);
                UserPrefs.getInstance(this).save(this);

                updateVolumeIcon();
                BrowserLogEvent.downloaderLogEvent(this, "videoPreActivity", "click volume up");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                volumeBeforeMute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Mute is set only when lowering reaches 0; stopping above 0 leaves the stored
                // flag unchanged.
                if(volumeBeforeMute <= 0){
                    UserPrefs.getInstance(this).setMute(true);
                    UserPrefs.getInstance(this).save(this);
                }
                updateVolumeIcon();
                BrowserLogEvent.downloaderLogEvent(this, "videoPreActivity", "click volume down");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Home finishes the activity, and the superclass result is still returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class DelayHandler extends Handler {

    }
}
