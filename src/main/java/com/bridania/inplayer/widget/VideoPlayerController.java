package com.bridania.inplayer.widget;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.inplayer.bean.VideoPlayListBean;

import defaults.LogEvents;
import defaults.downloader.inplayer.StateListener;
import defaults.downloader.inplayer.MediaSessionManager;
import defaults.filehider.UiConstants;
import defaults.filehider.DialogUtils;
import defaults.filehider.MediaStoreHelper;
import defaults.filehider.FullscreenController;
import defaults.filehider.MessageHelper;
import defaults.filehider.CloseUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.content.RecentMediaStorage;
import vault.videolocker.galleryvault.subtitle.SubtitleDownloader;
import vault.videolocker.galleryvault.subtitle.SubtitleCursor;
import vault.videolocker.galleryvault.subtitle.SubtitlePersonalityPanel;
import vault.videolocker.galleryvault.subtitle.SubtitleTouchHandler;
import vault.videolocker.galleryvault.subtitle.SubtitleTrackController;
import vault.videolocker.galleryvault.subtitle.SubtitleTextView;
import vault.videolocker.galleryvault.widget.PopupMenu2;

/**
 * Player screen controller that owns the views, the gesture and seek state, and a main-thread
 * handler that drives the timed UI work: progress ticks, pending seeks, gesture overlay reset,
 * subtitle offset repeat and network speed polling.
 */
public class VideoPlayerController implements DialogUtils.TextProvider, MediaSessionManager.PlayerCallback, SeekListener {
    private static final String TAG = "C2691i";
    private int currentVolume;
    public String url;
    public String title;
    private String videoPath;
    public boolean isLive;
    public boolean isShowing;
    public boolean isLocked;
    private boolean isPortrait;
    public boolean isDragging;
    public boolean isFullScreen;
    private boolean onlyFullScreen;
    private boolean hasError;
    public boolean isPrepared;
    public ArrayList<VideoPlayListBean> playList;
    private String playListName;
    public int playIndex;
    private int gestureType;
    public int currentPosition;
    public String subtitlePath;
    public boolean subtitleEnabled;
    private boolean isMuted;
    private boolean isNightMode;
    public boolean isInBackground;
    public boolean isReleased;
    public int dragOffsetX;
    public int dragOffsetY;
    private long lastClickTime;
    public boolean showingPlayList;
    public PopupWindow menuPopup;
    private PopupMenu2 popupMenu;
    private RecentMediaStorage recentMediaStorage;
    public PopupWindow speedPopup;
    public PopupWindow subtitlePopup;
    public String subtitleName;
    public SubtitleDownloader subtitleDownloader;
    public EditText subtitleOffset;
    private boolean subtitleLoaded;
    private boolean subtitleSearching;
    public SubtitleCursor subtitleCursor;
    public SubtitleTrackController subtitleTrackController;
    private int subtitleTrackIndex;
    private RecentMediaStorage.ExInfo mediaInfo;
    public String audioTrackName;
    public String currentUri;
    public boolean showNetSpeed;
    private StateListener stateListener;
    public boolean alwaysUpdateProgress;
    public boolean seekPreviewEnabled;
    private int rotationMode;
    /**
     * The bitmap may be collected at any time, so get() can return null.
     */
    public WeakReference<Bitmap> thumbBitmap;
    private WeakReference<Bitmap> coverBitmap;
    private SubtitlePersonalityPanel personalityPanel;
    private boolean timerRunning;
    public boolean isSeekingByGesture;
    private View adjustPanel;
    private int seekStep = 0;
    private int lastVolume = -1;
    private float brightness = -1.0F;
    private Boolean portraitOverride = null;
    public boolean autoPlay = true;
    private int scaleType = 0;
    public int playState = 300;
    /**
     * -1 means no seek is pending. Message 3 applies any value of 0 or more and then resets it.
     */
    public long pendingSeekPosition = -1L;
    public int subtitleIndex = -1;
    private boolean gestureEnabled = true;
    private boolean isSpeedChanged = false;
    private long lastSeekTime = 0L;
    private String subtitleEncoding = null;
    public HashMap<String, String> headers = null;
    public boolean panelOpened = false;
    private View currentPanel = null;
    public int selectedAudioTrack = -2;
    public int selectedVideoTrack = -1;
    public int selectedSubtitleTrack = -2;
    public boolean showRemainingTime = false;
    /**
     * Bound to the main looper, so every message runs on the UI thread and may touch views even
     * when it is sent from another thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Messages are dropped once the controller is released or the activity is finishing,
            // and the repeating loops (1, 7, 8) are not re-sent, so they end here.
            if (!isReleased && activity != null && !activity.isFinishing()) {
                switch (message.what) {
                    case 1:
                        {
                            // periodic progress update, aligned to the next full second
                            long position = updateProgress();
                            // The tick loop stops without rescheduling while the controls are
                            // hidden, unless alwaysUpdateProgress is set. Whatever shows the
                            // controls again has to send message 1 to restart it.
                            if (!isShowing && !alwaysUpdateProgress) {
                                return;
                            }
                            // When there is no seek preview, ticks stop during a drag so they do
                            // not overwrite the time the user is dragging to. onStopTrackingTouch
                            // restarts them.
                            if (!seekPreviewEnabled && isDragging) {
                                return;
                            }
                            // For example, a position of 12345 ms gives a delay of 655 ms, so the
                            // next tick lands on 13000.
                            sendMessageDelayed(obtainMessage(1), 1000L - position % 1000L);
                            updatePausePlay();
                            break;
                        }
                    case 3:
                        // The pending seek is applied once and reset to -1, which means none is
                        // pending. For live streams it is left untouched.
                        if (!isLive && pendingSeekPosition >= 0L) {
                            currentPosition = (int) pendingSeekPosition;
                            videoView.seekTo((int) pendingSeekPosition);
                            pendingSeekPosition = -1L;
                        }
                        return;
                    case 4:
                        {
                            // Clears the drag offsets and every gesture overlay so the next
                            // gesture starts from zero.
                            dragOffsetY = 0;
                            dragOffsetX = 0;
                            fastForwardView.setVisibility(View.GONE);
                            rewindView.setVisibility(View.GONE);
                            gestureVolumeBox.setVisibility(View.GONE);
                            gestureBrightnessBox.setVisibility(View.GONE);
                            gestureSeekBox.setVisibility(View.GONE);
                            resetGestureState();
                            return;
                        }
                    case 5:
                        {
                            // Sets the same state value that the replay button sets before play().
                            playState = 299;
                            play();
                            updatePausePlay();
                            return;
                        }
                    case 6:
                        dismissPopups();
                        return;
                    case 7:
                        // repeatedly shifts the subtitle offset (in seconds) by arg1 milliseconds
                        if (subtitleOffset != null) {
                            // The current text is rounded to whole milliseconds before adding, so
                            // repeated steps do not pile up float error. For example, "1.5" with
                            // arg1 = 100 gives 1500 + 100 and shows "1.6".
                            subtitleOffset.setText(String.valueOf((Math.round(CloseUtils.parseFloat(subtitleOffset.getText(),
                                    0.0F) * 1000.0F) + message.arg1) / 1000.0F));
                            // Repeats every 100 ms with the same arguments until message 7 is
                            // removed from the handler.
                            sendMessageDelayed(obtainMessage(7, message.arg1, message.arg2), 100L);
                            applySubtitleOffset();
                        }
                        return;
                    case 8:
                        if (showNetSpeed) {
                            long tcpSpeed = videoView.getTcpSpeed();
                            // A negative speed leaves the old text in place, but polling continues
                            // every 500 ms while showNetSpeed is set.
                            if (tcpSpeed >= 0L) {
                                netSpeedText.setText(MediaStoreHelper.formatSpeed(tcpSpeed, 1000L));
                            }
                            sendMessageDelayed(obtainMessage(8), 500L);
                        }
                        return;
                    case 9:
                        applySubtitle((String) message.obj, message.arg1);
                        return;
                    case 11:
                        applyLayoutChange(message.arg1, message.arg2);
                        return;
                    default:
                        return;
                }
            }
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Controls auto-hide only while the video is playing, no seek drag is in progress and
            // the play list is not visible. A paused video keeps its controls on screen.
            if (!isReleased && !isDragging && videoView.isPlaying()
                    && playListContainer.getVisibility() != View.VISIBLE) {
                playerControls.hide();
            }
        }
    };
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isReleased) {
                if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_menu) {
                    showMenu(view);
                    hideControlBars();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_list) {
                    LogEvents.logToolEvent("PlayPage", "PlayList");
                    dismissPopups();
                    showPlayList(true);
                    hideControlBars();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.rotation) {
                    LogEvents.logToolEvent("PlayPage", "Rotate");
                    toggleRotation();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.bg_ripple_night_mode) {
                    LogEvents.logToolEvent("PlayPage", "NightMode");
                    toggleNightMode(true);
                    restartHideTimer();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.mute) {
                    LogEvents.logToolEvent("PlayPage", "Mute");
                    toggleMute();
                    restartHideTimer();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.speed_btn) {
                    LogEvents.logToolEvent("PlayPage", "Speed");
                    showSpeedPanel();
                    panelOpened = true;
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.bg_ripple_timer_container) {
                    LogEvents.logToolEvent("PlayPage", "Timer");
                    showTimerDialog();
                    panelOpened = true;
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.brightness) {
                    LogEvents.logToolEvent("PlayPage", "Brightness");
                    showAdjustPanel(true);
                    panelOpened = true;
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.sound) {
                    LogEvents.logToolEvent("PlayPage", "Volume");
                    showAdjustPanel(false);
                    panelOpened = true;
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_scale_type) {
                    LogEvents.logEvent("PlayPage", "ScaleType");
                    toggleScaleType();
                    restartHideTimer();
                } else if (view.getId() != vault.videolocker.galleryvault.R.id.app_video_play
                        && view.getId() != vault.videolocker.galleryvault.R.id.play_icon) {
                    if (view.getId() == vault.videolocker.galleryvault.R.id.video_next) {
                        LogEvents.logEvent("PlayPage", "Next");
                        if (!playNext(true)) {
                            MessageHelper.showToast(vault.videolocker.galleryvault.R.string.no_next_video);
                        }
                        restartHideTimer();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.video_previous) {
                        LogEvents.logEvent("PlayPage", "Previous");
                        if (!playPrevious(true)) {
                            MessageHelper.showToast(vault.videolocker.galleryvault.R.string.no_previous_video);
                        }
                        restartHideTimer();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_finish) {
                        activity.exit();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_replay_icon) {
                        playState = 299;
                        updatePlayStateViews();
                        play();
                        updatePausePlay();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_lock) {
                        LogEvents.logEvent("PlayPage", "Lock");
                        // A second lock click while already locked does nothing.
                        if (!isLocked) {
                            isLocked = true;
                            setControlsHidden(true);
                            lockedIcon.setVisibility(View.VISIBLE);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            restartHideTimer();
                            MessageHelper.showToast(vault.videolocker.galleryvault.R.string.locked);
                            playerControls.lock(true);
                        }
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_locked) {
                        LogEvents.logEvent("PlayPage", "Unlock");
                        isLocked = false;
                        lockedIcon.setVisibility(View.GONE);
                        playerControls.unlock();
                        // orientationIndex must be a valid index into
                        // UiConstants.SCREEN_ORIENTATIONS. It starts at 0.
                        activity.setRequestedOrientation(UiConstants.SCREEN_ORIENTATIONS[orientationIndex]);
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.down_btn) {
                        collapsePanel(true);
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.panel_close) {
                        closePanel();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.repeat_mode) {
                        toggleRepeatMode();
                    }
                } else {
                    if (videoView.isPlaying()) {
                        activity.setPlaying(false);
                        activity.onPausePressed();
                        activity.afterPause();
                        LogEvents.logEvent("PlayPage", "Pause");
                        // Live streams pause through pausePlayback instead of pause(true).
                        if (isLive) {
                            videoView.pausePlayback();
                        } else {
                            pause(true);
                        }
                    } else {
                        activity.setPlaying(true);
                        activity.onPlayPressed();
                        activity.afterPlay();
                        LogEvents.logEvent("PlayPage", "Play");
                        play();
                        // The playing state is set only if play() actually started playback.
                        if (videoView.isPlaying()) {
                            playState = 301;
                            updatePlayStateViews();
                        }
                    }
                    updatePausePlay();
                    restartHideTimer();
                }
            }
        }
    };
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // fromUser filters out programmatic progress updates, and isDragging limits this to
            // drags begun in onStartTrackingTouch.
            if (!isReleased && isDragging && fromUser) {
                long duration = getDuration();
                // the seek bar runs from 0 to 1000
                int position = Math.round(progress * duration / 1000.0F);
                if (!seekPreviewEnabled) {
                    currentTimeText.setText(formatTime(position));
                }
                if (showRemainingTime) {
                    long remaining = duration - position;
                    // Minutes do not wrap at 60. For example, 3725000 ms remaining shows "62:05".
                    remainingTimeText.setText(String.format(Locale.ENGLISH, "%02d:%02d", Long.valueOf(remaining / 60000L),
                            Long.valueOf(remaining / 1000L % 60L)));
                }
                if (seekPreviewEnabled) {
                    showSeekPreview(progress, position, true);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (!isReleased) {
                isDragging = true;
                if (!seekPreviewEnabled) {
                    // Stops the tick loop so it cannot move the bar under the finger. With seek
                    // preview on, ticks keep running.
                    handler.removeMessages(1);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (!isReleased && isDragging) {
                // The result is cast to int, so only positions up to Integer.MAX_VALUE ms are
                // represented. For example, progress 500 on a 90000 ms video seeks to 45000.
                currentPosition = (int) (getDuration() * bar.getProgress() * 1.0 / 1000.0);
                videoView.seekTo(currentPosition);
                isDragging = false;
                if (!seekPreviewEnabled) {
                    // Clears any tick first so the restart does not leave two loops running.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000L);
                }
                onSeekStop();
            }
        }
    };
    private boolean sleepTimerActive = false;
    public int fastForwardSeconds = 10;
    private boolean volumeBoost = false;
    private boolean abLoop = false;
    public int orientationIndex = 0;
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Fades the hint out over 500 ms while it is set to GONE.
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(500L);
            hintText.setAnimation(animation);
            hintText.setVisibility(View.GONE);
        }
    };
    public final PlayerActivity activity;
    public final Context context;
    private final AudioManager audioManager;
    public final int maxVolume;
    public int screenWidth;
    private final VideoPlayerHelper playerHelper;
    private final ViewGroup rootView;
    private final View contentView;
    public final XVideoView videoView;
    private final View topBar;
    private final View bottomBar;
    private final View centerPanel;
    private final ImageView backButton;
    private final ImageView menuButton;
    private final AppCompatImageView listButton;
    private final View nextButton;
    private final View previousButton;
    private final View toolsBar;
    private final View rotationButton;
    private final ImageView playIcon;
    private final ImageView playButton;
    private final TextView titleText;
    private final ImageView scaleTypeButton;
    private final ImageView repeatButton;
    private final View speedButton;
    public final TextView speedText;
    public final ImageView muteButton;
    private final ImageView nightModeButton;
    private final ImageView brightnessButton;
    private final ImageView soundButton;
    private final ViewGroup speedPanel;
    private final ViewGroup timerPanel;
    private final ViewGroup brightnessPanel;
    private final ViewGroup volumePanel;
    private final ViewGroup panelRoot;
    public final TextView remainingTimeText;
    private final PlayerToolsBarHorizontalScrollView toolsScrollView;
    private final ViewGroup toolsContainer;
    private final View timerButton;
    private final View lockButton;
    private final AppCompatImageView replayIcon;
    private final AppCompatImageView lockIcon;
    public final AppCompatImageView lockedIcon;
    public final TextView netSpeedText;
    private final View loadingView;
    private final SeekBar seekBar;
    public final View playListContainer;
    public final RecyclerView playListView;
    public SubtitleTextView subtitleTextView;
    public TextView hintText;
    public final TextView currentTimeText;
    private final TextView durationText;
    private final View seekGestureView;
    private final View volumeGestureView;
    private final TextView seekGestureText;
    private final ImageView volumeGestureIcon;
    private final View brightnessGestureView;
    public final View gestureVolumeBox;
    public final View gestureBrightnessBox;
    private final View gestureRoot;
    public final View gestureSeekBox;
    public final View fastForwardView;
    public final View rewindView;
    private final TextView volumeText;
    private final TextView seekTimeText;
    private final TextView seekDeltaText;
    private final TextView brightnessText;
    private final TextView fastForwardText;
    private final TextView rewindText;
    private final TextView speedHintText;
    private final ProgressBar brightnessProgress;
    private final ProgressBar volumeProgress;
    private final ImageView seekIcon;
    public final ImageView coverImage;
    private final TextView errorText;
    private final int minMoveDistance;
    private final int edgeSize;
    private int mediaType;
    public ScaleListener scaleListener;
    private ViewOnTouchListener touchListener;
    public FullscreenController playerControls;
    private SubtitleTouchHandler subtitleTouchHandler;
}
