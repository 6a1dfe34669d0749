package com.bridania.inplayer.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.bridania.inplayer.misc.MediaFormatInfo;

import defaults.LogEvents;
import defaults.downloader.inplayer.MediaSessionManager;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.DialogUtils;
import defaults.filehider.MediaStoreHelper;
import defaults.filehider.FullscreenController;
import defaults.filehider.ScreenUtils;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.activities.SettingWebViewActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.subtitle.SubtitleTouchHandler;
import vault.videolocker.galleryvault.subtitle.SubtitleTrackController;
import vault.videolocker.galleryvault.subtitle.SubtitleTextUtil;
import vault.videolocker.galleryvault.subtitle.SubtitleTextView;

/**
 * Drives the player screen: it finds the overlay views, wires their clicks, gestures and seek bar,
 * and reacts to player info, prepare, error and timed-text events. It also serves as text
 * provider, media-session callback and seek listener.
 */
public class VideoPlayerController implements DialogUtils.TextProvider, MediaSessionManager.PlayerCallback, SeekListener {

    public String videoPath;
    public boolean isLocked;
    public boolean isFromOtherApp;
    public boolean isReleased;
    public SubtitleTrackController playbackController;
    public String pendingSeekPath;
    public String pendingAudioPath;
    public boolean canRetryOnError;
    public boolean resolutionLimitEnabled;
    public boolean isMuted;
    /**
     * Overwritten in the constructor before SubtitleTouchHandler reads it.
     */
    public boolean isMultiWindowMode = true;
    /**
     * null means no extra request headers. The error retry only ever replaces it with a larger
     * map.
     */
    public HashMap<String, String> extraHeaders = null;
    /**
     * -2 means no seek is queued. Any larger value, including -1, is passed to seekTo once the
     * matching path is prepared.
     */
    public int pendingSeekPosition = -2;
    /**
     * -2 means no audio track is queued. Only values of 0 or more are ever selected.
     */
    public int pendingAudioTrack = -2;
    public final PlayerActivity activity;
    public final Context context;
    private final AudioManager audioManager;
    public final int maxVolume;
    public int boostLevel;
    private final ViewFinder layoutHelper;
    private final ViewGroup panelContainer;
    private final View contentView;
    public final XVideoView videoView;
    private final View topBar;
    private final View bottomBar;
    private final View bottomBar2;
    private final ImageView menuButton;
    private final ImageView listButton;
    private final AppCompatImageView playButton;
    private final View nextButton;
    private final View previousButton;
    private final View forward10Button;
    private final View rewind10Button;
    private final ImageView centerPlayButton;
    private final ImageView rotationButton;
    private final TextView rotationText;
    private final ImageView nightModeButton;
    private final ImageView muteButton;
    private final View speedButton;
    public final TextView speedText;
    public final ImageView timerButton;
    private final ImageView brightnessButton;
    private final ImageView soundButton;
    private final ImageView speedIcon;
    private final ViewGroup rotateContainer;
    private final ViewGroup nightModeContainer;
    private final ViewGroup speedContainer;
    private final ViewGroup timerContainer;
    private final ViewGroup displayContainer;
    public final TextView timerValueText;
    private final PlayerToolsBarHorizontalScrollView toolsBar;
    private final ViewGroup toolsBarContent;
    private final View nightModeRipple;
    private final View timerRipple;
    private final AppCompatImageView scaleTypeButton;
    private final AppCompatImageView lockButton;
    public final AppCompatImageView lockIndicator;
    public final TextView videoSpeedText;
    private final View loadingView;
    private final SeekBar seekBar;
    public final View playListContainer;
    public final RecyclerView playListView;
    public SubtitleTextView subtitleTextView;
    public TextView centerToast;
    public final TextView currentTimeText;
    private final TextView endTimeText;
    private final View thumbLayout;
    private final View arrowDown;
    private final TextView progressText;
    private final ImageView thumbImage;
    private final View replayView;
    public final View brightnessBox;
    public final View brightnessProgressLayout;
    private final View processPanel;
    public final View fastForwardBox;
    public final View volumeBox;
    public final View soundProgressLayout;
    private final TextView brightnessText;
    private final TextView fastForwardText;
    private final TextView fastForwardAllText;
    private final TextView statusText;
    private final TextView volumeText;
    private final TextView volumeBoostText;
    private final TextView volumeLabelText;
    private final ProgressBar soundProgress;
    private final ProgressBar brightnessProgress;
    private final ImageView volumeIcon;
    public final ImageView repeatModeButton;
    private final TextView repeatModeText;
    private final int largePanelSize;
    private final int smallPanelSize;
    private int repeatMode;
    public PlayerScaleListener scaleListener;
    private PlayerTouchListener touchListener;
    public FullscreenController playerControls;
    private SubtitleTouchHandler subtitleStyle;

    /**
     * The order matters here. Brightness and cutout mode are applied to the window before any view
     * is looked up. Listeners are wired only after every view field is assigned, and
     * playerControls is set only after the init methods have run.
     */
    public VideoPlayerController(final PlayerActivity playerActivity, final FullscreenController controller) {
        this.activity = playerActivity;
        this.context = playerActivity;
        // The default bus holds this instance from here on, so each controller has to be
        // unregistered once when it is done.
        EventBus.getDefault().register(this);
        audioManager = (AudioManager) playerActivity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 0 means no volume boost. Any other value is reapplied in onPrepared when the media has
        // audio.
        boostLevel = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).getInt("vboost", 0);
        layoutHelper = new ViewFinder(playerActivity);
        panelContainer = playerActivity.findViewById(R.id.app_video_box);
        contentView = panelContainer.findViewById(R.id.coordinatorLayout);
        videoView = playerActivity.findViewById(R.id.video_view);

        // Used when brightness is not remembered, and as the fallback when nothing was stored.
        float brightness = 0.5f;

        // Remembering defaults to on. The saved level itself lives in the default preferences, not
        // in SharedPrefrence.
        if (SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_()).getBoolean("rememberBright", true)) {
            brightness = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).getFloat("brightness", 0.5f);
        }
        // Keep the window brightness within the valid range
        if (brightness > 1) {
            brightness = 1;
        } else if (brightness < 0.01) {
            // The 0.01 floor keeps the window from going fully dark. It also keeps a stored
            // negative value from being passed on, since a negative screenBrightness means the
            // system default.
            brightness = 0.01f;
        }

        WindowManager.LayoutParams layoutParams = playerActivity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        // The cutout mode field exists only from API 28. Short edges lets the video draw into the
        // notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Edits to the attributes only take effect once they are set back on the window.
        playerActivity.getWindow().setAttributes(layoutParams);

        topBar = playerActivity.findViewById(R.id.app_video_top_box);
        bottomBar = playerActivity.findViewById(R.id.ll_bottom_bar);
        bottomBar2 = bottomBar.findViewById(R.id.bottom_bar);
        View finishButton = playerActivity.findViewById(R.id.app_video_finish);
        menuButton = playerActivity.findViewById(R.id.app_video_menu);
        listButton = playerActivity.findViewById(R.id.app_video_list);
        playButton = playerActivity.findViewById(R.id.app_video_play);
        nextButton = playerActivity.findViewById(R.id.video_next);
        previousButton = playerActivity.findViewById(R.id.video_previous);
        forward10Button = playerActivity.findViewById(R.id.video_ff10);
        rewind10Button = playerActivity.findViewById(R.id.video_fb10);
        centerPlayButton = playerActivity.findViewById(R.id.play_icon);
        rotationButton = playerActivity.findViewById(R.id.rotation);
        rotationText = playerActivity.findViewById(R.id.rotation_text);
        nightModeButton = playerActivity.findViewById(R.id.night_mode);
        muteButton = playerActivity.findViewById(R.id.mute);
        speedButton = playerActivity.findViewById(R.id.speed_btn);
        speedText = playerActivity.findViewById(R.id.speed_text);
        timerButton = playerActivity.findViewById(R.id.timer);
        brightnessButton = playerActivity.findViewById(R.id.brightness);
        soundButton = playerActivity.findViewById(R.id.sound);
        speedIcon = playerActivity.findViewById(R.id.speed);
        rotateContainer = playerActivity.findViewById(R.id.container_rotate);
        nightModeContainer = playerActivity.findViewById(R.id.container_night_mode);
        speedContainer = playerActivity.findViewById(R.id.container_speed);
        timerContainer = playerActivity.findViewById(R.id.container_timer);
        displayContainer = playerActivity.findViewById(R.id.display_container);
        timerValueText = playerActivity.findViewById(R.id.timer_value);
        toolsBar = playerActivity.findViewById(R.id.container_scroll);
        toolsBarContent = toolsBar.findViewById(R.id.container_out);
        nightModeRipple = toolsBar.findViewById(R.id.bg_ripple_night_mode);
        timerRipple = toolsBar.findViewById(R.id.bg_ripple_timer_container);
        scaleTypeButton = playerActivity.findViewById(R.id.app_video_scale_type);
        lockButton = playerActivity.findViewById(R.id.app_video_lock);
        lockIndicator = playerActivity.findViewById(R.id.app_video_locked);
        videoSpeedText = playerActivity.findViewById(R.id.app_video_speed);
        loadingView = playerActivity.findViewById(R.id.app_video_loading);
        seekBar = playerActivity.findViewById(R.id.app_video_seekBar);
        playListContainer = playerActivity.findViewById(R.id.play_list_container);
        playListView = playerActivity.findViewById(R.id.play_list_view);
        subtitleTextView = playerActivity.findViewById(R.id.subtitle_text);
        centerToast = playerActivity.findViewById(R.id.center_toast);
        currentTimeText = playerActivity.findViewById(R.id.app_video_currentTime);
        endTimeText = playerActivity.findViewById(R.id.app_video_endTime);
        thumbLayout = playerActivity.findViewById(R.id.thumb_layout);
        arrowDown = thumbLayout.findViewById(R.id.arrow_down);
        progressText = playerActivity.findViewById(R.id.text_progress);
        thumbImage = playerActivity.findViewById(R.id.thumb);
        replayView = playerActivity.findViewById(R.id.app_video_replay);
        brightnessBox = playerActivity.findViewById(R.id.app_video_brightness_box);
        brightnessProgressLayout = playerActivity.findViewById(R.id.brightness_progress_layout);
        processPanel = playerActivity.findViewById(R.id.app_video_process_panl);
        View replayIcon = playerActivity.findViewById(R.id.app_video_replay_icon);
        fastForwardBox = playerActivity.findViewById(R.id.app_video_fastForward_box);
        volumeBox = playerActivity.findViewById(R.id.app_video_volume_box);
        soundProgressLayout = playerActivity.findViewById(R.id.sound_progress_layout);
        brightnessText = playerActivity.findViewById(R.id.app_video_brightness);
        fastForwardText = playerActivity.findViewById(R.id.app_video_fastForward);
        fastForwardAllText = playerActivity.findViewById(R.id.app_video_fastForward_all);
        statusText = playerActivity.findViewById(R.id.app_video_status_text);
        volumeText = playerActivity.findViewById(R.id.app_video_volume);
        volumeBoostText = playerActivity.findViewById(R.id.app_video_volume_boost);
        volumeLabelText = playerActivity.findViewById(R.id.app_video_volume_text);
        soundProgress = playerActivity.findViewById(R.id.sound_progress);
        brightnessProgress = playerActivity.findViewById(R.id.brightness_progress);
        volumeIcon = playerActivity.findViewById(R.id.app_video_volume_icon);
        repeatModeButton = playListContainer.findViewById(R.id.repeat_mode);
        repeatModeText = playListContainer.findViewById(R.id.repeat_mode_text);
        repeatModeButton.setOnClickListener(clickListener);

        // 45% of the shorter screen side. On a 1080x2340 screen this is 1080 * 0.45 = 486 px.
        int swipeThreshold = (int) (Math.min(playerActivity.getResources().getDisplayMetrics().widthPixels, playerActivity.getResources().getDisplayMetrics().heightPixels) * 0.45);
        // Panel sizes never drop below 400 dp and 300 dp. At density 2.0 that gives max(800, 486)
        // = 800 px and max(600, 486) = 600 px.
        largePanelSize = Math.max(ScreenUtils.dpToPx(MyApplication.getApplicationContext_(), 400f), swipeThreshold);
        smallPanelSize = Math.max(ScreenUtils.dpToPx(MyApplication.getApplicationContext_(), 300f), swipeThreshold);

        // 0 when no repeat mode was ever stored.
        repeatMode = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).getInt("sKrMspmkr", 0);
        // Volume progress moves in whole stream-index steps, from 0 to the music stream's maximum.
        soundProgress.setMax(maxVolume);

        // The bar uses a fixed 0–1000 scale whatever the video length, so progress 250 stands for
        // a quarter of the way.
        seekBar.setMax(1000);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the SeekBar still handle the touch itself. This listener
                // only restarts the hide timer.
                resetHideTimer();
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        playButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);
        centerPlayButton.setOnClickListener(clickListener);
        scaleTypeButton.setOnClickListener(clickListener);
        rotationButton.setOnClickListener(clickListener);
        nightModeRipple.setOnClickListener(clickListener);
        muteButton.setOnClickListener(clickListener);
        speedButton.setOnClickListener(clickListener);
        brightnessButton.setOnClickListener(clickListener);
        soundButton.setOnClickListener(clickListener);
        timerRipple.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
        lockButton.setOnClickListener(clickListener);
        lockIndicator.setOnClickListener(clickListener);
        replayIcon.setOnClickListener(clickListener);
        playListContainer.findViewById(R.id.down_btn).setOnClickListener(clickListener);


        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                handleInfo(what);
                // Every info event is reported as handled.
                return true;
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (!isReleased) {
                    // Queued seek and audio choices apply only to the path they were queued for. A
                    // different path leaves them pending.
                    if (pendingSeekPath != null && pendingSeekPath.equals(videoPath)) {
                        pendingSeekPath = null;
                        if (pendingSeekPosition > -2) {
                            seekTo(pendingSeekPosition, true);
                        }
                        // Cleared even when no seek was made, so a request is never used twice.
                        pendingSeekPosition = -2;
                    }
                    if (pendingAudioPath != null && pendingAudioPath.equals(videoPath)) {
                        pendingAudioPath = null;
                        // Skipped when the requested track is already the selected one.
                        if (pendingAudioTrack >= 0 && videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) != pendingAudioTrack) {
                            videoView.selectTrack(pendingAudioTrack);
                            // Keeps the muted state after switching the audio track.
                            if (isMuted) {
                                videoView.setVolume(0.0f);
                            }
                        }
                        pendingAudioTrack = -2;
                    }
                    boolean hasAudioTrack = false;
                    // Tracks are scanned only when a boost or the resolution limit needs them.
                    // Otherwise hasAudioTrack stays false and no boost is reapplied.
                    if (boostLevel != 0 || resolutionLimitEnabled) {
                        ITrackInfo[] tracks = videoView.getTrackInfo();
                        if (tracks != null) {
                            for (ITrackInfo track : tracks) {
                                if (track.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                                    hasAudioTrack = true;
                                } else if (track.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO && resolutionLimitEnabled) {
                                    IMediaFormat format = track.getFormat();
                                    if (format instanceof MediaFormatInfo) {
                                        MediaFormatInfo formatInfo = (MediaFormatInfo) format;
                                        int h = formatInfo.getInteger("height");
                                        int w = formatInfo.getInteger("width");
                                        // The limit is turned off for media whose longer side is
                                        // 3000 px or more. 3840x2160 turns it off, 1920x1080 keeps
                                        // it.
                                        if (Math.max(h, w) >= 3000) {
                                            resolutionLimitEnabled = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The volume boost is reapplied only when the media has an audio track
                    if (hasAudioTrack && boostLevel != 0) {
                        // The field is zeroed first, so the boost is applied from the unboosted
                        // state up to the saved level.
                        int saved = boostLevel;
                        boostLevel = 0;
                        applyVolumeBoost(saved);
                    }
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Errors after release, or while the activity is finishing, are swallowed with no
                // dialog and no log.
                if (isReleased || playerActivity.isFinishing()) {
                    return true;
                }
                if (canRetryOnError) {
                    // Retry with extra request headers when new ones were found for this uri
                    int headerCount = extraHeaders == null ? 0 : extraHeaders.size();
                    Pair result = MediaStoreHelper.resolveWithHeaders(videoPath);
                    HashMap<String, String> headers = (HashMap<String, String>) result.second;
                    if (headers != null) {
                        if (extraHeaders != null) {
                            // On a key clash the headers already in use win over the freshly
                            // resolved ones.
                            headers.putAll(extraHeaders);
                        }
                        // Requiring growth stops repeated retries once the lookup has nothing new
                        // to offer.
                        if (headers.size() > headerCount) {
                            extraHeaders = headers;
                            applyHeaders();
                            playVideo((String) result.first);
                            messageHandler.sendEmptyMessage(5);
                        }
                    }
                }
                resetOverlays();
                if (controller != null) {
                    controller.show();
                }
                // Both the help and feedback buttons dismiss the dialog. Cancelling it, or
                // cancelling feedback, ends the activity.
                new AlertDialog.Builder(playerActivity)
                        .setMessage(R.string.VideoView_error_text_unknown)
                        .setPositiveButton(R.string.help, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setClass(activity, SettingWebViewActivity.class);
                                intent.putExtra("content", "Help");
                                activity.startActivity(intent);
                            }
                        }).setNegativeButton(R.string.feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DialogUtils.showFeedbackDialog(playerActivity, true, VideoPlayerController.this, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Guards against finishing an activity that is already finishing.
                                if (!activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                        });
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }).show();

                // The failed uri is logged along with whether playback came from another app or
                // local storage.
                HashMap<String, String> params = new HashMap<>();
                params.put("uri", videoPath);
                LogEvents.logTypedEventWithParams("PlayFailed", isFromOtherApp ? "fromOtherApp" : "Local", params);
                return true;
            }
        });
        scaleListener = new PlayerScaleListener();
        // A clickable view consumes ACTION_DOWN, so later move and up events keep reaching it even
        // when the touch listener returns false.
        panelContainer.setClickable(true);
        touchListener = new PlayerTouchListener();
        panelContainer.setOnTouchListener(touchListener);

        // Either the platform flag or the ScreenUtils check counts as multi-window.
        isMultiWindowMode = playerActivity.isInMultiWindowMode() || ScreenUtils.isInMultiWindow(playerActivity);

        // playerControls is still null while these run.
        initTouchControls();
        initPlayerTools();
        hideTopAndBottomOverlays();

        playerControls = controller;
        // While locked, only the lock indicator follows the controller's visibility. Otherwise the
        // overlays follow it.
        controller.setListener(new FullscreenController.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!isReleased) {
                    if (isLocked) {
                        lockIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
                    } else if (visible) {
                        setControlsVisible(false);
                    } else {
                        hideControls(false);
                    }
                    if (visible) {
                        // Each time the controls appear, the auto-hide countdown restarts.
                        resetHideTimer();
                    }
                }
            }
        });

        videoView.setOnTimedTextListener(new IMediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
                if (!isReleased) {
                    if (playbackController != null) {
                        // Called on every cue before the enabled check, so the first incoming text
                        // can switch subtitles on.
                        playbackController.autoEnable();
                    }
                    // Cues are dropped when there is no subtitle controller or it is disabled.
                    if (playbackController == null || !playbackController.isEnabled()) {
                        return;
                    }
                    // A null cue clears the shown subtitle instead of leaving the last line on
                    // screen.
                    String subtitle = text == null ? null : SubtitleTextUtil.formatText(text.getText());
                    subtitleTextView.setTextCustom(subtitle == null ? null : Html.fromHtml(subtitle));
                }
            }
        });
        // Built after isMultiWindowMode is settled, since it is passed in here.
        subtitleStyle = new SubtitleTouchHandler(subtitleTextView, isMultiWindowMode);
        // Item width comes from a dimension resource, so tool slots scale with density.
        toolsBar.setItemWidth(playerActivity.getResources().getDimensionPixelOffset(R.dimen.play_tool_width));
        toolsBar.setSpaceView(toolsBar.findViewById(R.id.space));
        toolsBar.setMoreView(toolsBar.findViewById(R.id.more));
        toolsBar.setAutoHideViewId(R.id.auto_hide_view);
        // Scrolling the tool bar counts as activity and keeps the overlays from hiding mid-scroll.
        toolsBar.setPlayerToolBarScrollListener(new PlayerToolsBarHorizontalScrollView.ToolBarScrollListener() {
            @Override
            public void onScrolled(int i, int i2, int i3, int i4) {
                resetHideTimer();
            }

            @Override
            public void onScrollFinished() {
                resetHideTimer();
            }
        });
    }
}
