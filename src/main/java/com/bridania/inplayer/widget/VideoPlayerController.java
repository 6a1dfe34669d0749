/*
 * Runs the video player screen: it looks up the overlay views once, turns clicks, touch gestures,
 * volume keys and seek-bar drags into player calls, and reflects player state back into icons,
 * labels and popups. One main-looper Handler carries all timed work: progress ticks, queued seeks,
 * start requests, overlay hiding, subtitle delay repeats, network speed polling, thumbnail loads
 * and hold-to-seek steps, plus posted runnables for auto-hide, toast fade and subtitle cues.
 * Playback runs through playVideo, then prepareSource, then startPlayback (often reached through
 * message 5). Subtitle and audio choices to restore are queued as path and track pairs that the
 * prepared listener applies. Progress and those choices are written back by saveProgress into
 * RecentMediaStorage and the current play list item. Many callbacks return early once onDestroy
 * has set isReleased, and onDestroy also clears the handler and unregisters from EventBus.
 */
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.WindowManager;
import androidx.appcompat.app.AlertDialog;
import com.bridania.inplayer.misc.MediaFormatInfo;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.ScreenUtils;
import org.greenrobot.eventbus.EventBus;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.SettingWebViewActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.subtitle.SubtitleTextUtil;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import defaults.filehider.VideoThumbnailDecoder;
import defaults.filehider.MediaFileUtils;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import defaults.filehider.DimensionUtils;
import java.io.File;
import java.util.List;
import java.util.TreeMap;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import vault.videolocker.galleryvault.eventbus.ProgressState;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import vault.videolocker.galleryvault.subtitle.SubtitleSelectorDialog;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.TableLayout;
import defaults.filehider.AppUtils;
import defaults.filehider.IoUtils;
import defaults.filehider.SeekCalculator;

/**
 * Player screen controller that owns the views, the gesture and seek state, and a main-thread
 * handler that drives the timed UI work: progress ticks, pending seeks, gesture overlay reset,
 * subtitle offset repeat and network speed polling.
 * <p>
 * Drives the player screen: it finds the overlay views, wires their clicks, gestures and seek bar,
 * and reacts to player info, prepare, error and timed-text events. It also serves as text
 * provider, media-session callback and seek listener.
 * <p>
 * Drives the player's on-screen controls: toolbar layout, playlist panel, seek, volume and
 * brightness gestures. It touches views, so calls belong on the UI thread.
 */
public class VideoPlayerController implements DialogUtils.TextProvider, MediaSessionManager.PlayerCallback, PlaybackControl {
    private static final String TAG = "C2691i";
    public final PlayerActivity activity;
    public final Context context;
    private final AudioManager audioManager;
    /**
     * Music stream maximum read once in the constructor. Levels from 0 to maxVolume are real
     * system volume. Levels from maxVolume up to twice maxVolume are the boost range, handled by
     * applyVolumeBoost.
     */
    public final int maxVolume;
    /**
     * Extra steps above maxVolume, kept between 0 and maxVolume by applyVolumeBoost. It is read
     * from the vboost preference in the constructor and written back in onDestroy. onResume and
     * syncVolumeFromSystem drop it to 0 when the system volume is no longer at maximum.
     */
    public int boostLevel;
    /**
     * Helper used to reach the title view and the subtitle adjust layout by id through findView.
     */
    private final ViewFinder layoutHelper;
    private final ViewGroup panelContainer;
    private final View contentView;
    public final XVideoView videoView;
    private final View topBar;
    private final View bottomBar;
    private final View buttonBar;
    private final ImageView menuButton;
    private final ImageView playListButton;
    private final AppCompatImageView playPauseButton;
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
    private final ImageView volumeButton;
    private final ImageView speedIcon;
    private final ViewGroup rotationContainer;
    private final ViewGroup nightModeContainer;
    private final ViewGroup speedContainer;
    private final ViewGroup remainingTimeGroup;
    private final ViewGroup displayContainer;
    public final TextView remainingTimeLabel;
    private final PlayerToolsBarHorizontalScrollView toolsBar;
    private final ViewGroup toolbarContainer;
    private final View nightModeRipple;
    private final View timerRipple;
    private final AppCompatImageView scaleTypeButton;
    private final AppCompatImageView lockButton;
    public final AppCompatImageView lockIndicator;
    public final TextView netSpeedText;
    private final View hintView;
    private final SeekBar seekBar;
    public final View playListContainer;
    public final RecyclerView playListView;
    /**
     * Target for both embedded timed text and external subtitle cues. playVideo clears it when the
     * path changes, and turnOffSubtitle and the subtitle selector clear it too.
     */
    public SubtitleTextView subtitleTextView;
    public TextView centerToast;
    public final TextView currentTimeText;
    private final TextView durationText;
    private final View seekThumbView;
    private final View arrowDown;
    private final TextView progressText;
    private final ImageView thumbImage;
    private final View errorPanel;
    public final View brightnessBox;
    public final View brightnessIndicator;
    private final View processPanel;
    public final View gestureSeekBox;
    public final View volumeBox;
    public final View volumeProgressLayout;
    private final TextView brightnessText;
    private final TextView fastForwardText;
    private final TextView fastForwardAllText;
    private final TextView statusText;
    private final TextView volumeText;
    private final TextView boostValueText;
    private final TextView volumeLabel;
    private final ProgressBar volumeProgress;
    private final ProgressBar brightnessProgress;
    private final ImageView volumeIcon;
    public final ImageView repeatModeButton;
    private final TextView repeatModeText;
    /**
     * Play list panel height when docked at the bottom in portrait. It is at least 400 dp or 45%
     * of the shorter screen side, whichever is larger.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int largePanelSize;
    /**
     * Play list panel width when docked at the right. It is at least 300 dp or 45% of the shorter
     * screen side, whichever is larger.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int smallPanelSize;
    // 0 = order, 1 = shuffle, 2 = repeat, 3 = loop
    private int repeatMode;
    /**
     * Pinch zoom handler. TouchHandler feeds it events, and init, playItem and toggleScaleType
     * reset its zoom.
     */
    public ScaleListener scaleListener;
    /**
     * Receives every touch on panelContainer. prepareSource sets touchLocked on it to ignore
     * touches until the next finger down, and the gesture adjusters set scaleDisabled on it.
     */
    private TouchHandler touchListener;
    /**
     * Outer controller for showing, hiding and locking the overlay. Its visibility listener, set
     * in the constructor, calls back into setControlsVisible or hideControls.
     */
    public FullscreenController playerControls;
    /**
     * Keeps subtitle size and position. It is told about portrait changes, reset in playVideo, and
     * read by saveProgress.
     */
    private SubtitleTouchHandler subtitleStyle;
    /**
     * Last known system music volume, from 0 to maxVolume. setVolumeLevel updates it after a
     * successful write, and syncVolumeFromSystem updates it when the system value has moved. The
     * boost logic compares it with maxVolume.
     */
    private int currentVolume;
    public String videoPath;
    public String displayName;
    private String currentTitle;
    public boolean isStreaming;
    /**
     * Mirrors whether top and bottom bars are shown. When false and alwaysUpdateProgress is false,
     * message 1 stops rescheduling itself.
     */
    public boolean controlsVisible;
    /**
     * While set, pinch zoom and gesture scrolls are ignored, the overlay shows only the lock
     * indicator, and back needs a second press within 2 s.
     */
    public boolean isLocked;
    /**
     * True while the user drags the seek bar or while a preview seek gesture is running. It
     * freezes seek bar updates in updateProgress and blocks the auto-hide task.
     */
    public boolean isSeeking;
    /**
     * Entries played by playNext, playPrevious and the adapter. saveProgress writes position,
     * duration and extra info back into the current entry.
     */
    public ArrayList<VideoPlayListBean> playList;
    private String playListName;
    /**
     * Index of the entry now playing. saveProgress and onSaveInstanceState bounds-check it, and
     * the panel scrolls to it when opened.
     */
    public int playListIndex;
    /**
     * Resume position in ms. It is -1 for streams, set by savePosition, setSavedPosition, the seek
     * bar and message 3. startPlayback and onResume seek to it.
     */
    public int savedPosition;
    /**
     * Set by onDestroy. Handler messages, listeners and popups check it so nothing touches the
     * player after release.
     */
    public boolean isReleased;
    /**
     * Counter that startSeekRepeat uses when a step arrives with multiplier 1. It is cleared by
     * larger multipliers, by a change of direction on the ±10 s buttons, and by message 4.
     */
    public int seekBaseCount;
    /**
     * Base position for fast seeking, so repeated seekByDelta calls measure from one fixed point.
     * 0 means seekByDelta reads the player position and caches it.
     */
    public int cachedPosition;
    private long lastBackPressTime;
    public PopupWindow guidePopup;
    private PopupMenu2 menuPopup;
    private RecentMediaStorage recentStorage;
    public PopupWindow timerPopup;
    public PopupWindow subtitleMenuPopup;
    public SubtitleDownloader subtitleDownloader;
    public EditText adjustEditText;
    public SubtitleCursor subtitleController;
    public SubtitleTrackController playbackController;
    private RecentMediaStorage.ExInfo mediaInfo;
    public boolean isNetworkSource;
    private StateListener callback;
    /**
     * Set by prepareSource only for absolute local paths not ending in rmvb. It enables the
     * thumbnail preview above the seek bar during drags and horizontal swipes.
     */
    public boolean seekPreviewEnabled;
    /**
     * Last decoded preview frame. loadThumb copies it into the placeholder for the next load so
     * the thumb never shows empty between decodes.
     */
    public WeakReference<Bitmap> cachedThumbnail;
    /**
     * Placeholder copy made from cachedThumbnail. It is recycled before the next copy replaces it.
     */
    private WeakReference<Bitmap> cachedCover;
    private SubtitlePersonalityPanel personalityPanel;
    private View nightModeMask;
    /**
     * Index into UiConstants.RATIO_ICONS. It is read from the video view in init and playItem and
     * advanced by toggleScaleType.
     */
    private int aspectModeIndex = 0;
    /**
     * Volume level captured at the first vertical scroll on the right side. -1 means not yet
     * captured, and endGesture resets it to -1.
     */
    private int volumeStart = -1;
    /**
     * Window brightness captured at the first vertical scroll on the left side. A negative value
     * means not yet captured, and endGesture resets it.
     */
    private float brightnessStart = -1.0F;
    /**
     * Null until pauseForDestroy records whether the video was playing. onResume restores a local
     * video only when this is non-null, and uses the value to choose play or pause.
     */
    private Boolean isAutoPlayOverride = null;
    /**
     * Layout choice for the play list panel and the subtitle style. It is true in portrait and
     * always true in multi-window mode.
     */
    public boolean portraitLayout = true;
    private int decoderChoice = 0;
    /**
     * Coarse player state. handlePlayerInfo, pausePlayback and the click handlers set it: 299
     * after errors and for replay, 301 buffering or after play, 303 rendering, 304 paused, 305
     * completed. 300 is the initial value.
     */
    public int playState = 300;
    /**
     * Target position in ms from a gesture or hold seek. It is applied only when message 3 runs,
     * which endGesture sends; -1 means nothing queued.
     */
    public long pendingSeekPosition = -1L;
    /**
     * Thumbnail position waiting to be loaded after the current load. -1 means none, and it
     * doubles as a request filter in requestThumb.
     */
    public int pendingThumbPosition = -1;
    /**
     * Recorded in pauseForDestroy from hasRenderSurface(). When false, onResume either switches
     * render mode at once or defers it through isFullscreenPending.
     */
    private boolean isHorizontalSwipeEnabled = true;
    private boolean isVerticalSwipeEnabled = false;
    /**
     * Start time of the current watch-time window. onResume sets it only while showRateCount is
     * below 3 and hasRated is false, and pauseForDestroy adds the elapsed time to the watchTime
     * preference.
     */
    private long watchStartTime = 0L;
    /**
     * Path set through setSourceTitle. When it matches videoPath, ignoring case, playVideo forces
     * software decoding.
     */
    private String lastPlayedPath = null;
    /**
     * Map handed to openSource together with the path. The network error handler merges newly
     * resolved entries into it and retries.
     */
    public HashMap<String, String> extraHeaders = null;
    /**
     * True after a popup hid some toolbar buttons. The next setControlsVisible(true) makes those
     * buttons visible again instead of rebuilding the toolbar layout.
     */
    public boolean panelOpened = false;
    private View adjustLayout = null;
    /**
     * -2 means no seek is queued. Any larger value, including -1, is passed to selectSubtitleTrack once the
     * matching path is prepared.
     */
    public int pendingSubtitleTrack = -2;
    /**
     * Audio track chosen in the dialog during this playback. saveProgress stores it only when it
     * is at least 0, and playVideo resets it to -1.
     */
    public int selectedAudioTrack = -1;
    /**
     * Audio track to select once pendingAudioPath is prepared. -2 means none; values below 0 are
     * dropped by the prepared listener.
     */
    public int pendingAudioTrack = -2;
    /**
     * End-of-video timer mode. updateProgress and the seek bar show time left in
     * remainingTimeLabel, and completion ends playback instead of moving on.
     */
    public boolean stopAtVideoEnd = false;
    /**
     * Set by setPlayerMode so saveProgress stores the decoder for this file. playVideo clears it.
     */
    private boolean decoderChanged = false;
    /**
     * Speed in tenths, where the default 10 is normal speed. The speed panel sets values from 5 to
     * 20, and any other value than 10 moves the speed group into the toolbar.
     */
    public int playbackSpeed = 10;
    /**
     * Whether the loading hint is wanted at all. isHintSuppressed only hides it while a gesture
     * overlay is up, and allowHint shows it again if still wanted.
     */
    private boolean isHintVisible = false;
    private boolean isHintSuppressed = false;
    /**
     * Index into UiConstants.ROTATION_ORIENTATIONS, ROTATION_ICONS and the title arrays. It is
     * advanced by cycleOrientation and reapplied on unlock.
     */
    public int orientationIndex = 0;
    /**
     * Player-only mute: toggleMute sets the player volume to 0 or 1 and leaves the system volume
     * alone. setVolumeLevel unmutes first.
     */
    public boolean isMuted;
    /**
     * Toggled by toggleNightMode. updateToolbarLayout moves the night mode group into the toolbar
     * while this is set.
     */
    private boolean nightModeOn;
    private boolean isPortrait;
    public boolean isFullScreen;
    private boolean onlyFullScreen;
    private boolean hasError;
    /**
     * Never written in the shown class.
     */
    public boolean isPrepared;
    private int gestureType;
    public String subtitlePath;
    public boolean subtitleEnabled;
    public boolean isInBackground;
    public boolean showingPlayList;
    public String subtitleName;
    private boolean subtitleLoaded;
    private boolean subtitleSearching;
    private int subtitleTrackIndex;
    public String audioTrackName;
    public String currentUri;
    /**
     * When set, progress ticks keep running while the controls are hidden.
     */
    public boolean alwaysUpdateProgress;
    private int rotationMode;
    private boolean timerRunning;
    public boolean isSeekingByGesture;
    /**
     * Set through setRepeatSingle. When false, updateSourceFlags treats every path as a local
     * file, and saveProgress saves record type 2 when true.
     */
    public boolean isFromOtherApp;
    /**
     * Path that pendingSubtitleTrack belongs to. The prepared listener applies the track only when
     * this equals videoPath at prepare time.
     */
    public String pendingSubtitlePath;
    public String pendingAudioPath;
    /**
     * When set, the prepared listener clears it for any video track whose larger side is 3000 px
     * or more.
     */
    public boolean resolutionLimitEnabled;
    public boolean controlsShown;
    /**
     * Set by onResume before calling startPlayback.
     */
    public boolean autoStartPending;
    /**
     * True while a ±10 s button is held. It makes seekByDelta use cachedPosition and keeps
     * endGesture from closing the seek preview.
     */
    public boolean isFastSeeking;
    /**
     * Single in-flight flag for thumbnail decodes; finishThumbLoad clears it on both success and
     * failure.
     */
    public boolean isThumbLoading;
    /**
     * While set, opening the play list posts the repeat-mode guide popup once; it is cleared when
     * the popup is built.
     */
    public boolean showRepeatGuide;
    /**
     * Set once playback ends by completion. pauseForDestroy then skips saving progress, so the
     * full-duration record written on completion stays.
     */
    private boolean isPlaybackFinished;
    /**
     * Set through setRepeatPlaylist. It selects record type 1 in saveProgress, the start folder in
     * openSubtitleFrom, and whether playItem passes mimeType to setSubTitle.
     */
    private boolean isInitialized;
    /**
     * Makes the next startPlayback reopen the source at savedPosition with render mode 2.
     * prepareSource and onResume set it, and startPlayback clears it.
     */
    private boolean isFullscreenPending;
    private boolean isTouchActive;
    private boolean autoResumeOnFocus;
    private boolean wasStopped;
    /**
     * Keeps centerPlayButton hidden in every state once setSkipButtonHidden(true) is called.
     */
    private boolean hideSkipButton;
    /**
     * Last applied navigation margin. updateNavMargins skips all layout work while the dimension
     * resource is unchanged.
     */
    private int nextButtonMargin;
    /**
     * Position of the thumbnail last requested from Glide. loadThumb ignores repeats of the same
     * position.
     */
    private int lastThumbPosition;
    /**
     * Source id passed with every recents update and saveRecord call.
     */
    private int sourceId;
    /**
     * Path of the waiting thumbnail request. It is paired with pendingThumbPosition and replayed
     * by finishThumbLoad.
     */
    public String pendingThumbPath;
    /**
     * Subtitle file most recently requested from loadSubtitle. Load results for any other path are
     * dropped, so the newest request wins.
     */
    public String currentSubtitlePath;
    /**
     * Handler message codes. Codes 3 (apply queued seek), 5 (start playback), 6 (hide subtitle
     * adjust), 7 (subtitle delay repeat) and 8 (network speed poll) are used as bare numbers
     * below.
     */
    public static final int MSG_HIDE_VOLUME = 4;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_LOAD_THUMB = 9;
    public static final int MSG_SEEK_STEP_FAST = 11;
    /**
     * Main-thread handler that runs every timed UI step. onDestroy removes all its callbacks and
     * messages.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Messages that arrive after release or while the activity is finishing are dropped
            // without effect.
            if (!isReleased && activity != null && !activity.isFinishing()) {
                switch (message.what) {
                    case MSG_UPDATE_PROGRESS:
                        {
                            // periodic progress update, aligned to the next full second
                            long position = updateProgress();
                            // Rescheduling stops while the bars are hidden.
                            // setControlsVisible(true) and showControlBar restart it by sending
                            // message 1 again.
                            if (!controlsVisible && !alwaysUpdateProgress) {
                                return;
                            }
                            // With no preview, ticks stop during a seek bar drag so the dragged
                            // time stays on screen; onStopTrackingTouch restarts them.
                            if (!seekPreviewEnabled && isSeeking) {
                                return;
                            }
                            // For example, at position 12,345 ms the delay is 1000 - 345 = 655 ms,
                            // so the next tick lands at 13,000.
                            sendMessageDelayed(obtainMessage(MSG_UPDATE_PROGRESS), 1000L - position % 1000L);
                            updatePlayPauseIcon();
                            break;
                        }
                    case 3:
                        // Streams never take gesture seeks. savedPosition is updated first, so a
                        // later startPlayback resumes at the new spot, and -1 marks the queue
                        // empty.
                        if (!isStreaming && pendingSeekPosition >= 0L) {
                            savedPosition = (int) pendingSeekPosition;
                            videoView.seekTo((int) pendingSeekPosition);
                            pendingSeekPosition = -1L;
                        }
                        return;
                    case MSG_HIDE_VOLUME:
                        {
                            // Hides every gesture overlay and clears the fast-seek counters, so
                            // the next hold or swipe starts from the live position.
                            cachedPosition = 0;
                            seekBaseCount = 0;
                            volumeBox.setVisibility(View.GONE);
                            volumeProgressLayout.setVisibility(View.GONE);
                            brightnessBox.setVisibility(View.GONE);
                            brightnessIndicator.setVisibility(View.GONE);
                            gestureSeekBox.setVisibility(View.GONE);
                            // Brings back the loading hint that suppressHint hid while the seek
                            // overlay was up.
                            allowHint();
                            return;
                        }
                    case 5:
                        {
                            // Sets the same state value that the replay button sets before startPlayback().
                            playState = 299;
                            startPlayback();
                            updatePlayPauseIcon();
                            return;
                        }
                    case 6:
                        hideSubtitleAdjust();
                        return;
                    case 7:
                        // repeatedly shifts the subtitle offset (in seconds) by arg1 milliseconds
                        if (adjustEditText != null) {
                            // For example, text "1.2" with arg1 100 gives round(1200) + 100 =
                            // 1300, shown as "1.3". The touch listener removes message 7 on
                            // release, which ends the repeat.
                            adjustEditText.setText(String.valueOf((Math.round(CloseUtils.parseFloat(adjustEditText.getText(),
                                    0.0F) * 1000.0F) + message.arg1) / 1000.0F));
                            sendMessageDelayed(obtainMessage(7, message.arg1, message.arg2), 100L);
                            // Each step pushes the 10 s auto-close of the adjust panel further
                            // out.
                            scheduleAdjustHide();
                        }
                        return;
                    case 8:
                        // Polling stops on its own when isNetworkSource is cleared. resetOverlays
                        // also removes any queued poll.
                        if (isNetworkSource) {
                            long tcpSpeed = videoView.getTcpSpeed();
                            // A negative speed leaves the old text in place, but polling continues
                            // every 500 ms while isNetworkSource is set.
                            if (tcpSpeed >= 0L) {
                                netSpeedText.setText(MediaStoreHelper.formatSpeed(tcpSpeed, 1000L));
                            }
                            sendMessageDelayed(obtainMessage(8), 500L);
                        }
                        return;
                    case MSG_LOAD_THUMB:
                        // Runs on the handler so requestThumb can coalesce rapid requests, since
                        // it removes older queued loads before sending.
                        loadThumb((String) message.obj, message.arg1);
                        return;
                    case MSG_SEEK_STEP_FAST:
                        // Re-entered from the message startSeekRepeat posts to itself, which keeps
                        // the step going until the button's touch listener removes message 11.
                        startSeekRepeat(message.arg1, message.arg2);
                        return;
                    default:
                        return;
                }
            }
        }
    };
    /**
     * Single click listener for the overlay buttons, the lock indicator, the replay icon, the
     * repeat button and the list close button. It dispatches on view id and does nothing after
     * release.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isReleased) {
                if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_menu) {
                    showToolsMenu(view);
                    // The tools menu is a popup, so the overlay is hidden to keep it clear.
                    playerControls.hide();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_list) {
                    LogEvents.logEvent("PlayPage", "PlayList");
                    hideSubtitleAdjust();
                    showPlaylist(true);
                    playerControls.hide();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.rotation) {
                    LogEvents.logEvent("PlayPage", "Rotate");
                    cycleOrientation();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.bg_ripple_night_mode) {
                    LogEvents.logEvent("PlayPage", "NightMode");
                    toggleNightMode(true);
                    resetHideTimer();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.mute) {
                    LogEvents.logEvent("PlayPage", "Mute");
                    toggleMute();
                    resetHideTimer();
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.speed_btn) {
                    LogEvents.logEvent("PlayPage", "Speed");
                    showSpeedPanel();
                    // Marks that a popup is taking over. The next setControlsVisible(true)
                    // restores the speed, timer, brightness and volume buttons it hid.
                    panelOpened = true;
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.bg_ripple_timer_container) {
                    LogEvents.logEvent("PlayPage", "Timer");
                    showTimerPopup();
                    panelOpened = true;
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.brightness) {
                    LogEvents.logEvent("PlayPage", "Brightness");
                    showAdjustPopup(true);
                    panelOpened = true;
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.sound) {
                    LogEvents.logEvent("PlayPage", "Volume");
                    showAdjustPopup(false);
                    panelOpened = true;
                } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_scale_type) {
                    LogEvents.logEvent("PlayPage", "ScaleType");
                    toggleScaleType();
                    resetHideTimer();
                } else if (view.getId() != vault.videolocker.galleryvault.R.id.app_video_play
                        && view.getId() != vault.videolocker.galleryvault.R.id.play_icon) {
                    // This branch handles every id except the two play buttons; app_video_play and
                    // play_icon fall through to the play/pause toggle at the end.
                    if (view.getId() == vault.videolocker.galleryvault.R.id.video_next) {
                        LogEvents.logEvent("PlayPage", "Next");
                        if (!playNext(true)) {
                            MessageHelper.showToast(vault.videolocker.galleryvault.R.string.no_next_video);
                        }
                        resetHideTimer();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.video_previous) {
                        LogEvents.logEvent("PlayPage", "Previous");
                        if (!playPrevious(true)) {
                            MessageHelper.showToast(vault.videolocker.galleryvault.R.string.no_previous_video);
                        }
                        resetHideTimer();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_finish) {
                        // Exiting is left to the activity, which owns finishing and any result.
                        activity.exit();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_replay_icon) {
                        // State 299 makes startPlayback reopen the source at savedPosition before
                        // starting.
                        playState = 299;
                        resetOverlays();
                        startPlayback();
                        updatePlayPauseIcon();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_lock) {
                        LogEvents.logEvent("PlayPage", "Lock");
                        // Locking hides the bars, shows only the lock indicator, and pins the
                        // current orientation until unlock restores orientationIndex.
                        if (!isLocked) {
                            isLocked = true;
                            hideControls(true);
                            lockIndicator.setVisibility(View.VISIBLE);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            resetHideTimer();
                            MessageHelper.showToast(vault.videolocker.galleryvault.R.string.locked);
                            playerControls.lock(true);
                        }
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.app_video_locked) {
                        LogEvents.logEvent("PlayPage", "Unlock");
                        isLocked = false;
                        lockIndicator.setVisibility(View.GONE);
                        playerControls.unlock();
                        // orientationIndex must be a valid index into
                        // UiConstants.ROTATION_ORIENTATIONS. It starts at 0.
                        activity.setRequestedOrientation(UiConstants.ROTATION_ORIENTATIONS[orientationIndex]);
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.down_btn) {
                        hidePlaylist(true);
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.panel_close) {
                        hidePersonalityPanel();
                    } else if (view.getId() == vault.videolocker.galleryvault.R.id.repeat_mode) {
                        cycleRepeatMode();
                    }
                } else {
                    // Toggles play and pause. The activity is told first so its own state and UI
                    // change with the player.
                    if (videoView.isPlaying()) {
                        activity.setPlayState(false);
                        activity.onPlayPaused();
                        activity.updatePausedUi();
                        LogEvents.logEvent("PlayPage", "Pause");
                        // Live streams pause through pausePlayback instead of pausePlayback(true).
                        if (isStreaming) {
                            videoView.pausePlayback();
                        } else {
                            pausePlayback(true);
                        }
                    } else {
                        activity.setPlayState(true);
                        activity.onPlayStarted();
                        activity.updatePlayingUi();
                        LogEvents.logEvent("PlayPage", "Play");
                        startPlayback();
                        // The playing state is set only if startPlayback() actually started playback.
                        if (videoView.isPlaying()) {
                            // Play state and overlays are updated only if the player reports
                            // playing right after start.
                            playState = 301;
                            resetOverlays();
                        }
                    }
                    // Runs on both paths so the button icon matches the new state, and the
                    // controls stay up for another 3 s.
                    updatePlayPauseIcon();
                    resetHideTimer();
                }
            }
        }
    };
    /**
     * Maps the 0–1000 seek bar onto the video duration. The seek is applied only when the finger
     * lifts, not while dragging.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // fromUser filters out programmatic progress updates, and isSeeking limits this to
            // drags begun in onStartTrackingTouch.
            if (!isReleased && isSeeking && fromUser) {
                // Duration is read on each change so the mapping follows the player if the
                // duration becomes known late.
                long duration = getDuration();
                // the seek bar runs from 0 to 1000
                int position = Math.round(progress * duration / 1000.0F);
                if (!seekPreviewEnabled) {
                    currentTimeText.setText(formatTime(position));
                }
                // Shows time left from the dragged point. For example, 90,500 ms left shows
                // "01:30" (minutes and remaining whole seconds).
                if (stopAtVideoEnd) {
                    long remaining = duration - position;
                    remainingTimeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d", Long.valueOf(remaining / 60000L),
                            Long.valueOf(remaining / 1000L % 60L)));
                }
                // The preview shows the dragged time itself, so the plain time text is updated
                // only without it.
                if (seekPreviewEnabled) {
                    showSeekThumb(progress, position, true);
                }
            }
        }

        // Marks the drag so onProgressChanged reacts and updateProgress stops moving the bar under
        // the finger.
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (!isReleased) {
                isSeeking = true;
                if (!seekPreviewEnabled) {
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                }
            }
        }

        // Commits the drag: the position is computed from the final bar value, stored as
        // savedPosition, and sent to the player.
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (!isReleased && isSeeking) {
                // For example, progress 500 on a 200,000 ms video gives 200,000 × 500 / 1000 =
                // 100,000 ms.
                savedPosition = (int) (getDuration() * bar.getProgress() * 1.0 / 1000.0);
                videoView.seekTo(savedPosition);
                isSeeking = false;
                if (!seekPreviewEnabled) {
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    // The ticks are restarted 1 s later, after the seek has been sent.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000L);
                }
                // Hides the preview window opened during the drag.
                hideSeekThumb();
            }
        }
    };


    /**
     * Wires the screen once: EventBus registration for onTick, audio limits and saved boost, saved
     * window brightness, view lookup, listeners, player callbacks and gesture helpers. It calls
     * findViewById on the activity, so the player layout must already be set.
     */
    public VideoPlayerController(final PlayerActivity playerActivity, final FullscreenController controller) {
        this.activity = playerActivity;
        this.context = playerActivity;
        // onDestroy unregisters, which pairs with this call.
        EventBus.getDefault().register(this);
        audioManager = (AudioManager) playerActivity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Boost left from the last session. The prepared listener reapplies it once the new media
        // turns out to have an audio track.
        boostLevel = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).getInt("vboost", 0);
        layoutHelper = new ViewFinder(playerActivity);
        panelContainer = playerActivity.findViewById(R.id.app_video_box);
        contentView = panelContainer.findViewById(R.id.coordinatorLayout);
        videoView = playerActivity.findViewById(R.id.video_view);

        // Window brightness used when the rememberBright setting is off or nothing was saved.
        float brightness = 0.5f;

        // rememberBright defaults to true, so the saved brightness is used unless the user turned
        // it off.
        if (SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_()).getBoolean("rememberBright", true)) {
            brightness = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).getFloat("brightness", 0.5f);
        }
        // Keep the window brightness within the valid range
        if (brightness > 1) {
            // For example, a stored 1.3 becomes 1 and a stored 0.0 becomes 0.01, so the window
            // never goes fully dark.
            brightness = 1;
        } else if (brightness < 0.01) {
            brightness = 0.01f;
        }

        WindowManager.LayoutParams layoutParams = playerActivity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        // From Android P the window may lay out into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        playerActivity.getWindow().setAttributes(layoutParams);

        topBar = playerActivity.findViewById(R.id.app_video_top_box);
        bottomBar = playerActivity.findViewById(R.id.ll_bottom_bar);
        // The button row sits inside the bottom bar. showControlBar hides just this row to leave a
        // seek-only bar during gesture seeks.
        buttonBar = bottomBar.findViewById(R.id.bottom_bar);
        View finishButton = playerActivity.findViewById(R.id.app_video_finish);
        menuButton = playerActivity.findViewById(R.id.app_video_menu);
        playListButton = playerActivity.findViewById(R.id.app_video_list);
        playPauseButton = playerActivity.findViewById(R.id.app_video_play);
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
        volumeButton = playerActivity.findViewById(R.id.sound);
        speedIcon = playerActivity.findViewById(R.id.speed);
        rotationContainer = playerActivity.findViewById(R.id.container_rotate);
        nightModeContainer = playerActivity.findViewById(R.id.container_night_mode);
        speedContainer = playerActivity.findViewById(R.id.container_speed);
        remainingTimeGroup = playerActivity.findViewById(R.id.container_timer);
        displayContainer = playerActivity.findViewById(R.id.display_container);
        remainingTimeLabel = playerActivity.findViewById(R.id.timer_value);
        toolsBar = playerActivity.findViewById(R.id.container_scroll);
        toolbarContainer = toolsBar.findViewById(R.id.container_out);
        nightModeRipple = toolsBar.findViewById(R.id.bg_ripple_night_mode);
        timerRipple = toolsBar.findViewById(R.id.bg_ripple_timer_container);
        scaleTypeButton = playerActivity.findViewById(R.id.app_video_scale_type);
        lockButton = playerActivity.findViewById(R.id.app_video_lock);
        lockIndicator = playerActivity.findViewById(R.id.app_video_locked);
        netSpeedText = playerActivity.findViewById(R.id.app_video_speed);
        hintView = playerActivity.findViewById(R.id.app_video_loading);
        seekBar = playerActivity.findViewById(R.id.app_video_seekBar);
        playListContainer = playerActivity.findViewById(R.id.play_list_container);
        playListView = playerActivity.findViewById(R.id.play_list_view);
        subtitleTextView = playerActivity.findViewById(R.id.subtitle_text);
        centerToast = playerActivity.findViewById(R.id.center_toast);
        currentTimeText = playerActivity.findViewById(R.id.app_video_currentTime);
        durationText = playerActivity.findViewById(R.id.app_video_endTime);
        seekThumbView = playerActivity.findViewById(R.id.thumb_layout);
        arrowDown = seekThumbView.findViewById(R.id.arrow_down);
        progressText = playerActivity.findViewById(R.id.text_progress);
        thumbImage = playerActivity.findViewById(R.id.thumb);
        errorPanel = playerActivity.findViewById(R.id.app_video_replay);
        brightnessBox = playerActivity.findViewById(R.id.app_video_brightness_box);
        brightnessIndicator = playerActivity.findViewById(R.id.brightness_progress_layout);
        processPanel = playerActivity.findViewById(R.id.app_video_process_panl);
        View replayIcon = playerActivity.findViewById(R.id.app_video_replay_icon);
        gestureSeekBox = playerActivity.findViewById(R.id.app_video_fastForward_box);
        volumeBox = playerActivity.findViewById(R.id.app_video_volume_box);
        volumeProgressLayout = playerActivity.findViewById(R.id.sound_progress_layout);
        brightnessText = playerActivity.findViewById(R.id.app_video_brightness);
        fastForwardText = playerActivity.findViewById(R.id.app_video_fastForward);
        fastForwardAllText = playerActivity.findViewById(R.id.app_video_fastForward_all);
        statusText = playerActivity.findViewById(R.id.app_video_status_text);
        volumeText = playerActivity.findViewById(R.id.app_video_volume);
        boostValueText = playerActivity.findViewById(R.id.app_video_volume_boost);
        volumeLabel = playerActivity.findViewById(R.id.app_video_volume_text);
        volumeProgress = playerActivity.findViewById(R.id.sound_progress);
        brightnessProgress = playerActivity.findViewById(R.id.brightness_progress);
        volumeIcon = playerActivity.findViewById(R.id.app_video_volume_icon);
        // The repeat button lives inside the play list panel, not the main overlay.
        repeatModeButton = playListContainer.findViewById(R.id.repeat_mode);
        repeatModeText = playListContainer.findViewById(R.id.repeat_mode_text);
        repeatModeButton.setOnClickListener(onClickListener);

        // For example, on a 1080 × 2340 screen this is 1080 × 0.45 = 486 px, which becomes the
        // lower bound for both panel sizes when the dp minimums are smaller.
        int swipeThreshold = (int) (Math.min(playerActivity.getResources().getDisplayMetrics().widthPixels, playerActivity.getResources().getDisplayMetrics().heightPixels) * 0.45);
        largePanelSize = Math.max(ScreenUtils.dpToPx(MyApplication.getApplicationContext_(), 400f), swipeThreshold);
        smallPanelSize = Math.max(ScreenUtils.dpToPx(MyApplication.getApplicationContext_(), 300f), swipeThreshold);

        // Restores the repeat mode saved by cycleRepeatMode.
        repeatMode = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).getInt("sKrMspmkr", 0);
        // The volume bar spans one system range. updateVolumeDisplay shows boost as a full
        // secondary bar plus a primary bar for the extra steps.
        volumeProgress.setMax(maxVolume);

        // 1000 steps give 0.1% resolution; updateProgress, the seek listener and seekByDelta all
        // assume this maximum.
        seekBar.setMax(1000);
        // Any touch on the bar restarts the auto-hide timer. Returning false leaves the actual
        // drag to the seek bar.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetHideTimer();
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(seekListener);

        playPauseButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);
        previousButton.setOnClickListener(onClickListener);
        centerPlayButton.setOnClickListener(onClickListener);
        scaleTypeButton.setOnClickListener(onClickListener);
        rotationButton.setOnClickListener(onClickListener);
        nightModeRipple.setOnClickListener(onClickListener);
        muteButton.setOnClickListener(onClickListener);
        speedButton.setOnClickListener(onClickListener);
        brightnessButton.setOnClickListener(onClickListener);
        volumeButton.setOnClickListener(onClickListener);
        timerRipple.setOnClickListener(onClickListener);
        finishButton.setOnClickListener(onClickListener);
        menuButton.setOnClickListener(onClickListener);
        lockButton.setOnClickListener(onClickListener);
        lockIndicator.setOnClickListener(onClickListener);
        replayIcon.setOnClickListener(onClickListener);
        playListContainer.findViewById(R.id.down_btn).setOnClickListener(onClickListener);


        // All info codes go to handlePlayerInfo, and returning true reports them as handled.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                handlePlayerInfo(what);
                return true;
            }
        });
        // Runs each time a source is prepared. It applies queued subtitle and audio choices for
        // that exact path, checks resolution, and reapplies the volume boost.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (!isReleased) {
                    // A queue for another path stays untouched, so a stale selection is never
                    // applied to a different video.
                    if (pendingSubtitlePath != null && pendingSubtitlePath.equals(videoPath)) {
                        pendingSubtitlePath = null;
                        if (pendingSubtitleTrack > -2) {
                            selectSubtitleTrack(pendingSubtitleTrack, true);
                        }
                        pendingSubtitleTrack = -2;
                    }
                    // Only a track that differs from the current one is selected. Mute is applied
                    // again after the switch while isMuted is set.
                    if (pendingAudioPath != null && pendingAudioPath.equals(videoPath)) {
                        pendingAudioPath = null;
                        if (pendingAudioTrack >= 0 && videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) != pendingAudioTrack) {
                            videoView.selectTrack(pendingAudioTrack);
                            if (isMuted) {
                                videoView.setVolume(0.0f);
                            }
                        }
                        pendingAudioTrack = -2;
                    }
                    // Set only by the scan below. When neither boost nor the resolution limit
                    // matters, the scan is skipped and the boost is not reapplied.
                    boolean hasAudioTrack = false;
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
                                        // For example, a 3840 × 2160 track has a larger side of
                                        // 3840, which is at least 3000, so the limit is cleared.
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
                        // boostLevel is zeroed first because applyVolumeBoost only acts when the
                        // level changes; without it the gain would not reach the newly prepared
                        // player.
                        int saved = boostLevel;
                        boostLevel = 0;
                        applyVolumeBoost(saved);
                    }
                }
            }
        });
        // Error handling for the video view. It first tries a network retry with more resolved
        // entries, then shows a dialog whose dismissal finishes the activity.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so nothing else reacts after release
                // or during finishing.
                if (isReleased || playerActivity.isFinishing()) {
                    return true;
                }
                if (isNetworkSource) {
                    // Retry with extra request headers when new ones were found for this uri
                    int headerCount = extraHeaders == null ? 0 : extraHeaders.size();
                    // The first pair value is the path to replay and the second is the map of
                    // entries resolved for it.
                    Pair result = MediaStoreHelper.resolveWithHeaders(videoPath);
                    HashMap<String, String> headers = (HashMap<String, String>) result.second;
                    if (headers != null) {
                        if (extraHeaders != null) {
                            headers.putAll(extraHeaders);
                        }
                        // A retry happens only when the merged map grew. For example, 2 existing
                        // entries plus 1 new one gives 3 > 2. A repeat error with nothing new
                        // falls through to the dialog, so the retry cannot loop forever.
                        if (headers.size() > headerCount) {
                            extraHeaders = headers;
                            releaseCurrentVideo();
                            // The source restarts through playVideo and message 5, the same path
                            // that playItem uses.
                            playVideo((String) result.first);
                            handler.sendEmptyMessage(5);
                            return true;
                        }
                    }
                }
                // Clears the loading hint, error panel and speed poll before the dialog appears
                // over the shown controls.
                resetOverlays();
                if (controller != null) {
                    controller.show();
                }
                // Help opens the help page, Feedback opens the feedback dialog, and cancelling
                // either this dialog or the feedback dialog finishes the activity.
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

                // The failed path is logged with whether the video came from another app.
                HashMap<String, String> params = new HashMap<>();
                params.put("uri", videoPath);
                LogEvents.logTypedEventWithParams("PlayFailed", isFromOtherApp ? "fromOtherApp" : "Local", params);
                return true;
            }
        });
        scaleListener = new ScaleListener();
        // A clickable container keeps receiving the whole touch sequence, so the touch handler
        // gets the moves and the lift after the first press.
        panelContainer.setClickable(true);
        touchListener = new TouchHandler();
        // Every gesture on the video area (tap, double tap, scrolls, pinch) goes through this one
        // listener.
        panelContainer.setOnTouchListener(touchListener);

        // Multi-window counts as portrait so the play list docks at the bottom in split screen.
        portraitLayout = playerActivity.isInMultiWindowMode() || ScreenUtils.isInMultiWindow(playerActivity);

        // initSeekButtons and updateToolbarLayout only use views found above, so they must run
        // after the lookups.
        initSeekButtons();
        updateToolbarLayout();
        // The screen starts with both bars hidden and the overlays reset.
        hideTopAndBottomOverlays();

        playerControls = controller;
        // Bar visibility follows the outer controller. While locked only the lock indicator
        // follows it, and each show restarts the 3 s auto-hide.
        controller.setListener(new FullscreenController.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!isReleased) {
                    if (isLocked) {
                        lockIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
                    } else if (visible) {
                        // The argument is the animate flag; this call shows the bars.
                        setControlsVisible(false);
                    } else {
                        hideControls(false);
                    }
                    if (visible) {
                        resetHideTimer();
                    }
                }
            }
        });

        // Embedded timed text arrives here. The external file is drawn by subtitleTick instead.
        videoView.setOnTimedTextListener(new IMediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
                if (!isReleased) {
                    // autoEnable runs on every cue before the enabled check, so the first cue can
                    // turn embedded subtitles on.
                    if (playbackController != null) {
                        playbackController.autoEnable();
                    }
                    if (playbackController == null || !playbackController.isEnabled()) {
                        return;
                    }
                    // A null cue clears the view; otherwise the text is formatted and drawn as
                    // HTML.
                    String subtitle = text == null ? null : SubtitleTextUtil.formatText(text.getText());
                    subtitleTextView.setTextCustom(subtitle == null ? null : Html.fromHtml(subtitle));
                }
            }
        });
        // Built after portraitLayout is settled, since it is passed in here.
        subtitleStyle = new SubtitleTouchHandler(subtitleTextView, portraitLayout);
        // The tools bar lays out items of a fixed width, with a spacer and a "more" view it
        // controls.
        toolsBar.setItemWidth(playerActivity.getResources().getDimensionPixelOffset(R.dimen.play_tool_width));
        toolsBar.setSpaceView(toolsBar.findViewById(R.id.space));
        toolsBar.setMoreView(toolsBar.findViewById(R.id.more));
        toolsBar.setAutoHideViewId(R.id.auto_hide_view);
        // Scrolling the tools bar keeps the controls on screen for another 3 s.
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

    /**
     * Shows a seek-only bottom bar (button row hidden) while a gesture seek runs with the controls
     * hidden, and starts progress ticks for it.
     */
    private void showControlBar() {
        // This only acts when the main bar is hidden, so repeated calls do not re-post
        // MSG_UPDATE_PROGRESS.
        if (bottomBar.getVisibility() == View.GONE) {
            // The button row is hidden before the bar is shown so the buttons never flash.
            buttonBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            controlsShown = true;
        }
    }

    /**
     * Undoes showControlBar. Checking that the button row is hidden keeps it from hiding a bottom
     * bar that setControlsVisible showed normally.
     */
    private void hideControlBar() {
        if (buttonBar.getVisibility() == View.GONE) {
            buttonBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            controlsShown = false;
        }
    }

    /**
     * Places the preview window above the seek bar thumb, clamped inside the parent, with its
     * arrow on the thumb. It sets the "time [±delta]" text and requests the frame for that time.
     */
    public void showSeekThumb(int progress, int position, boolean drag) {
        int seekBarLeft = seekBar.getPaddingLeft();
        // For example, a 1000 px bar with 20 px padding on each side, at progress 500 of 1000 and
        // x 0, gives 960 × 0.5 + 0 + 20 = 500 px.
        float thumbX = (float) (seekBar.getWidth() - seekBarLeft - seekBar.getPaddingRight()) * progress / seekBar.getMax() + seekBar.getX() + seekBarLeft;
        int parent1 = 0;
        ViewGroup parentView1 = (ViewGroup) seekThumbView.getParent();
        if (parentView1 != null) {
            parent1 = parentView1.getPaddingLeft();
            thumbX += (float) parent1;
        }
        // Before the first layout the width is 0, so the dimension resource stands in for the real
        // width.
        int thumbWidth = seekThumbView.getWidth();
        if (thumbWidth <= 0) {
            Resources res = MyApplication.getApplicationContext_().getResources();
            thumbWidth = res.getDimensionPixelSize(R.dimen.play_seek_thumb_layout_width);
        }
        // For example, thumbX 500 and width 200 give left 400. A result below the parent's left
        // padding is pinned there, and a right edge past the parent is pulled back.
        float parentThumbX = thumbX - (float) thumbWidth / 2.0F;
        if (parentThumbX < (float) parent1) {
            parentThumbX = (float) parent1;
        } else {
            int parentWidth = parent1 + ((View) seekBar.getParent()).getWidth();
            if (parentThumbX + (float) thumbWidth > (float) parentWidth) {
                parentThumbX = parentWidth - thumbWidth;
            }
        }

        seekThumbView.setX(parentThumbX);
        // The arrow is positioned relative to the window, so moving the window at an edge still
        // leaves the arrow over the thumb.
        arrowDown.setX(thumbX - parentThumbX - (float) arrowDown.getWidth() / 2.0F);
        // savePosition also refreshes savedPosition. For example, position 90,000 against a
        // current 60,000 reads "01:30 [+00:30]".
        int parent2 = savePosition();
        int delta = position - parent2;
        String time = formatTime(position);
        String sign = delta >= 0 ? "+" : "-";
        String deltaStr = formatTime(Math.abs(delta));
        String finalText = String.format(Locale.ENGLISH, "%s [%s%s]", time, sign, deltaStr);
        progressText.setText(finalText);
        // The fade-in and bottom margin are set only when the window first appears. A seek bar
        // drag, or a swipe with the bars up, uses the large margin.
        int visibility = seekThumbView.getVisibility();
        if (visibility != View.VISIBLE) {
            seekThumbView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(MyApplication.getApplicationContext_(), android.R.anim.fade_in);
            seekThumbView.setAnimation(anim);
            seekThumbView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) seekThumbView.getLayoutParams();
            int type = drag ? R.dimen.play_seek_thumb_margin_large : R.dimen.play_seek_thumb_margin_small;
            params.bottomMargin = activity.getResources().getDimensionPixelOffset(type);
        }

        // Called on each update; requestThumb drops repeats within the same 500 ms step.
        requestThumb(position);
    }

    /**
     * Fades the preview out only if it is showing, so repeated calls do not restart the animation.
     */
    public void hideSeekThumb() {
        int visibility = seekThumbView.getVisibility();
        if (visibility == View.VISIBLE) {
            seekThumbView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(MyApplication.getApplicationContext_(), android.R.anim.fade_out);
            seekThumbView.setAnimation(anim);
            seekThumbView.setVisibility(View.GONE);
        }
    }

    private void requestThumb(int position) {
        // Thumbnails are requested in 500 ms steps.
        int thumbPos = position / 500 * 500;
        // For example, position 12,345 gives 12,000. Nothing is sent if that step is already shown
        // or already waiting, and removing older queued loads leaves only the newest.
        if (thumbPos != lastThumbPosition && thumbPos != pendingThumbPosition) {
            handler.removeMessages(MSG_LOAD_THUMB);
            Message msg = handler.obtainMessage(MSG_LOAD_THUMB, thumbPos, 0, videoPath);
            msg.sendToTarget();
        }

    }

    /**
     * Only one thumbnail load runs at a time, with isThumbLoading as the in-flight flag. A
     * request that arrives during a load overwrites pendingThumbPath and pendingThumbPosition, so only the
     * newest one is replayed afterwards. Requests for a path other than videoPath are dropped.
     */
    public void loadThumb(final String path, final int position) {
        // While a load runs, the newest request is parked and finishThumbLoad replays it.
        if (isThumbLoading) {
            pendingThumbPath = path;
            pendingThumbPosition = position;
        } else if (position != lastThumbPosition && videoPath.equals(path)) {
            // lastThumbPosition is set before the load, so identical requests made during decoding
            // are ignored.
            lastThumbPosition = position;
            isThumbLoading = true;
            BitmapDrawable placeholder = null;
            Bitmap placeholderBitmap;
            // The last decoded frame becomes the placeholder. The previous copy is detached from
            // thumbImage before it is recycled, so the view never draws a recycled bitmap.
            if (cachedThumbnail != null) {
                placeholderBitmap = cachedThumbnail.get();
                if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
                    if (cachedCover != null) {
                        Bitmap oldBitmap = cachedCover.get();
                        if (oldBitmap != null && !oldBitmap.isRecycled()) {
                            thumbImage.setImageDrawable(null);
                            oldBitmap.recycle();
                        }
                    }

                    // A separate RGB_565 copy keeps the placeholder valid even if Glide recycles
                    // the original frame.
                    Bitmap copy = null;

                    try {
                        copy = placeholderBitmap.copy(Bitmap.Config.RGB_565, false);
                    } catch (OutOfMemoryError error) {
                        // Out of memory: the placeholder is left without a bitmap.
                    }

                    // If the copy failed, the drawable wraps null and cachedCover holds null, so
                    // the next pass recycles nothing.
                    placeholder = new BitmapDrawable(MyApplication.getApplicationContext_().getResources(), copy);
                    cachedCover = new WeakReference<>(copy);
                }
            }

            // The position goes into the query so each 500 ms step is a separate load model.
            Uri uri = new Uri.Builder().scheme("file").path(path).query(String.valueOf(lastThumbPosition)).build();
            // The decoder extracts the frame at lastThumbPosition from the file, so both memory
            // and disk caches are turned off for these loads.
            VideoThumbnailDecoder decoder = new VideoThumbnailDecoder(path, context, lastThumbPosition, false);

            Glide.with(activity).load(uri).asBitmap().fitCenter().placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).decoder(decoder).listener(new RequestListener<Uri, Bitmap>() {
                @Override
                public boolean onException(Exception exception, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                    finishThumbLoad();
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    finishThumbLoad();
                    // A frame for a path other than the current video is reported as handled,
                    // which keeps Glide from drawing it. Only frames for the current path are
                    // cached.
                    if (model != null && !TextUtils.equals(model.getPath(), videoPath)) {
                        return true;
                    } else {
                        cachedThumbnail = new WeakReference<>(resource);
                        return false;
                    }
                }

                // This runs on both success and failure, so the in-flight flag is always cleared.
                // It also re-posts the last queued request, and resets pendingThumbPosition to -1 so that
                // request is sent only once.
                private void finishThumbLoad() {
                    // Sending through the handler again runs the parked request through
                    // loadThumb's checks for path and repeat position.
                    if (pendingThumbPosition != -1 && pendingThumbPath != null) {
                        handler.removeMessages(MSG_LOAD_THUMB);
                        Message msg = handler.obtainMessage(MSG_LOAD_THUMB, pendingThumbPosition, 0, pendingThumbPath);
                        msg.sendToTarget();
                        pendingThumbPosition = -1;
                        pendingThumbPath = null;
                    }

                    isThumbLoading = false;
                }
            }).into(thumbImage);

        }
    }

    /**
     * Called while the screen stops. It saves brightness and watch time, suspends the view, and
     * then either saves and closes or pauses and keeps enough state for onResume.
     */
    public void pauseForDestroy() {
        // Brightness is saved only when the activity is finishing, not on a plain stop.
        if (activity.isFinishing()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
            prefs.edit().putFloat("brightness", activity.getWindow().getAttributes().screenBrightness).apply();
        }

        // watchStartTime is above zero only if onResume set it. Time since then is added to the
        // stored total; for example, 60,000 stored plus 30,000 elapsed gives 90,000.
        if (watchStartTime > 0L) {
            // The watch time is kept as one running total in ms across sessions.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
            long current = System.currentTimeMillis();
            long currentWatchTime = preferences.getLong("watchTime", 0L);
            long newWatchTime = current - watchStartTime + currentWatchTime;
            preferences.edit().putLong("watchTime", newWatchTime).apply();
        }

        videoView.suspend();
        // A network source is only paused while the activity stays; its player is not closed, so
        // onResume just restores the UI.
        if (isNetworkSource) {
            if (activity.isFinishing()) {
                if (!isPlaybackFinished) {
                    saveProgress(savePosition());
                }

                videoView.stopPlayback(false);
                return;
            }

            // Records whether the video was playing, which onResume uses to restore fullscreen.
            isAutoPlayOverride = videoView.isPlaying();
            if (isAutoPlayOverride) {
                videoView.pause();
            }
        } else if (isVerticalSwipeEnabled) {
            // This branch only clears the flag and leaves the player open.
            isVerticalSwipeEnabled = false;
        } else {
            isVerticalSwipeEnabled = false;
            // A finished video is closed without saving, so the full-duration record written on
            // completion stays.
            if (videoView.isCompleted()) {
                cancelHide();
                videoView.closePlayer();
                return;
            }

            // The surface state and the playing flag are recorded before closePlayer, since
            // onResume needs both to rebuild.
            isHorizontalSwipeEnabled = videoView.hasRenderSurface();
            cancelHide();
            isAutoPlayOverride = videoView.isPlaying();
            savePosition();
            if (!isPlaybackFinished) {
                saveProgress(savedPosition);
            }

            videoView.closePlayer();
            // autoResumeOnFocus is raised only in the isInitialized case while no touch is active.
            if (isInitialized && !isTouchActive) {
                autoResumeOnFocus = true;
            }
        }
    }

    /**
     * Resyncs volume, starts a watch-time window, prepares the view, and for a local file rebuilds
     * what pauseForDestroy closed.
     */
    public void onResume() {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Boost applies only at full system volume. If the volume changed while away, the gain
        // returns to normal.
        if (boostLevel != 0 && currentVolume != maxVolume) {
            boostLevel = 0;
            videoView.setVolumeGain(0);
        }

        wasStopped = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
        int showRateCount = prefs.getInt("showRateCount", 0);
        boolean hasRated = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).getBoolean("hasRated", false);
        // Watch time is tracked only until the rate prompt has shown three times or the user has
        // rated.
        if (showRateCount < 3 && !hasRated) {
            watchStartTime = System.currentTimeMillis();
        }

        videoView.prepare();
        if (!isNetworkSource) {
            isTouchActive = false;
            // isAutoPlayOverride is non-null only after pauseForDestroy ran for a local file, so
            // the first resume after creation skips this rebuild.
            if (isAutoPlayOverride != null) {
                if (mediaInfo != null) {
                    if (mediaInfo.subtitleTrack >= 0) {
                        queueSubtitleTrack(videoPath, mediaInfo.subtitleTrack);
                    }

                    // A queued -1 passes this test, but the prepared listener applies only tracks
                    // of 0 or more.
                    if (mediaInfo.audioTrack >= -1) {
                        queueAudioTrack(videoPath, mediaInfo.audioTrack);
                    }
                }

                videoView.attachSurface();
                // Without a surface at pause time, a playing video switches render mode at once,
                // and a paused one defers it to the next startPlayback.
                if (!isHorizontalSwipeEnabled) {
                    if (isAutoPlayOverride) {
                        videoView.setRender(2);
                    } else {
                        isFullscreenPending = true;
                    }
                }

                // Streams restart from the beginning; local files go back to the position saved at
                // pause.
                if (isStreaming) {
                    videoView.seekTo(0);
                } else {
                    videoView.seekTo(savedPosition);
                }

                if (!isAutoPlayOverride) {
                    if (!videoView.canSeek()) {
                        pausePlayback(false);
                    } else {
                        autoStartPending = true;
                        startPlayback();
                    }
                }

                // Controls stay up for a video that was paused and hide for one that was playing.
                if (!isAutoPlayOverride) {
                    playerControls.show();
                } else {
                    playerControls.hide();
                }
            }
        } else if (isAutoPlayOverride != null && isAutoPlayOverride) {
            // A network video that was playing when paused comes back in fullscreen with the
            // status bar and system UI hidden.
            activity.setFullscreenMode(true);
            activity.hideStatusBar();
            activity.updateSystemUi();
        }

    }

    /**
     * Final teardown. It logs repeat and boost modes, saves the boost, marks the controller
     * released, and stops downloads, timers and the player.
     */
    public void onDestroy() {
        HashMap<String, String> logParams = new HashMap<>();
        logParams.put("repeat", getModeName(repeatMode));
        logParams.put("boost", boostLevel > 0 ? "On" : "Off");
        LogEvents.logScreenEventWithParams("PlayerDestroy", "BackPlayOff", logParams);
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).edit().putInt("vboost", boostLevel).apply();
        // isReleased is set before the handler is cleared, so callbacks already running see the
        // flag and stop.
        isReleased = true;
        if (subtitleDownloader != null) {
            subtitleDownloader.cancel();
        }

        subtitleController = null;
        // Removes every pending message and runnable, including progress ticks, auto-hide and
        // subtitleTick.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // An end-of-video timer is tied to this player, so it is switched off here; minute timers
        // are left alone.
        if (stopAtVideoEnd) {
            stopAtVideoEnd = false;
            MyApplication.myApplication().setTimerRunning(false);
        }

        // The view is released last, after everything that could still call into it has been
        // stopped.
        videoView.release();
    }

    /**
     * Saves the position and, when a non-empty play list is set, its index. -1 marks that no list
     * index was saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("jfkvoonkf1", savedPosition);
        // The index is written only for a non-empty list.
        int index = playList != null && !playList.isEmpty() ? playListIndex : -1;
        outState.putInt("jfkvoonkf2", index);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        boolean isInMultiWindowModePrev = activity.isInMultiWindowMode();
        boolean isInMultiWindowMode = activity.isInMultiWindowMode();
        // Multi-window always counts as portrait, matching the constructor's rule.
        boolean isPortrait = isInMultiWindowMode || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        // Layout is rebuilt only when the portrait decision flips, so plain size changes skip
        // this.
        if (isPortrait != portraitLayout) {
            portraitLayout = isPortrait;
            // hidePlaylist returns true only if the panel was open. It is then reopened, so
            // showPlaylist re-docks it for the new layout.
            if (hidePlaylist(false)) {
                showPlaylist(false);
                cancelHide();
            }

            // Popups anchored to the old layout are closed instead of being moved.
            if (guidePopup != null && guidePopup.isShowing()) {
                guidePopup.dismiss();
                guidePopup = null;
            }

            subtitleStyle.setPortrait(isPortrait);
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
                menuPopup = null;
            }

            // outCount follows rotationContainer: it goes down by one when hidden and up by one when
            // shown, so the tools bar lays out the right number of items.
            int outCount = toolsBar.getOutCount();
            // The first argument matches maxTools in updateToolbarLayout: 6 in multi-window, where
            // rotation is hidden, and 7 otherwise.
            int mode;
            if (isInMultiWindowModePrev) {
                mode = 6;
                if (rotationContainer.getVisibility() == View.VISIBLE) {
                    outCount--;
                    rotationContainer.setVisibility(View.GONE);
                }
            } else {
                if (rotationContainer.getVisibility() == View.GONE) {
                    outCount++;
                    rotationContainer.setVisibility(View.VISIBLE);
                }
                mode = 7;
            }

            toolsBar.setToolCounts(mode, outCount);
            toolsBar.refresh();
        }

        // Runs on every configuration change; updateNavMargins exits early when the dimension did
        // not change.
        updateNavMargins();
    }

    /**
     * Spaces next and previous from the center by a dimension that can differ per configuration.
     * In portrait the ±10 s buttons are hidden, otherwise they get the same margin.
     */
    private void updateNavMargins() {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_video_next);

        // Visibility of the ±10 s buttons changes only together with a new margin value.
        if (nextButtonMargin != margin) {
            nextButtonMargin = margin;
            ViewGroup.MarginLayoutParams nextParams = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();
            nextParams.leftMargin = margin;
            nextButton.setLayoutParams(nextParams);

            ViewGroup.MarginLayoutParams prevParams = (ViewGroup.MarginLayoutParams) previousButton.getLayoutParams();
            prevParams.rightMargin = margin;
            previousButton.setLayoutParams(prevParams);

            if (portraitLayout) {
                forward10Button.setVisibility(View.GONE);
                rewind10Button.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams seekNextParams = (ViewGroup.MarginLayoutParams) forward10Button.getLayoutParams();
                seekNextParams.leftMargin = margin;
                forward10Button.setLayoutParams(seekNextParams);

                ViewGroup.MarginLayoutParams seekPrevParams = (ViewGroup.MarginLayoutParams) rewind10Button.getLayoutParams();
                seekPrevParams.rightMargin = margin;
                rewind10Button.setLayoutParams(seekPrevParams);

                forward10Button.setVisibility(View.VISIBLE);
                rewind10Button.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Makes the ±10 s buttons hold-to-seek. Press seeks once at once and then repeats through
     * message 11; release stops the repeat and applies the queued position.
     */
    private void initSeekButtons() {
        forward10Button.setClickable(true);
        forward10Button.setLongClickable(true);
        rewind10Button.setClickable(true);
        rewind10Button.setLongClickable(true);
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            // Direction of the last press. It is kept across presses so a change of direction can
            // be detected.
            private boolean isFastForward;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (isReleased) {
                    return true;
                }
                // Every action this listener handles returns true, so normal click handling runs
                // only for a lift that came with no hold in progress.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        // Ending removes the repeat, runs endGesture to send the queued seek, and
                        // logs which direction was held.
                        if (isFastSeeking) {
                            handler.removeMessages(MSG_SEEK_STEP_FAST);
                            endGesture(false);
                            view.setPressed(false);
                            isFastSeeking = false;
                            resetHideTimer();
                            LogEvents.logEvent("PlayPage", isFastForward ? "FastForward" : "FastBackward");
                            return true;
                        }
                        // No hold was running, so the lift is left to the view's own handling.
                        return false;
                    // Auto-hide is stopped while the button is held so the controls stay up.
                    case MotionEvent.ACTION_DOWN:
                        cancelHide();
                        view.setPressed(true);
                        boolean isForward = view.getId() == R.id.video_ff10;
                        // Switching between forward and back clears the counters, so the new
                        // direction starts from the live position.
                        if (isFastForward != isForward) {
                            isFastForward = isForward;
                            seekBaseCount = 0;
                            cachedPosition = 0;
                        }

                        int seekMs = isFastForward ? 10000 : -10000;
                        isFastSeeking = true;
                        // Multiplier 1 is the first step; the repeat then posts multiplier 2 after
                        // 500 ms.
                        startSeekRepeat(seekMs, 1);
                        return true;
                    // Other actions, such as moves, are consumed so the button does not start a
                    // click.
                    default:
                        return true;
                }
            }
        };
        forward10Button.setOnTouchListener(touchListener);
        rewind10Button.setOnTouchListener(touchListener);
    }

    /**
     * Returns true when back was used up. Panels close first; while locked, a press more than 2 s
     * after the last one only shows a tip.
     */
    public boolean onBackPressed() {
        if (!hidePersonalityPanel() && !hidePlaylist(true)) {
            if (isLocked) {
                long now = System.currentTimeMillis();
                // For example, presses at 0 ms and 1,500 ms: the first shows the tip, and the
                // second returns false so the activity can go back.
                if (now - lastBackPressTime > 2000L) {
                    MessageHelper.showToast(R.string.exit_tip);
                    lastBackPressTime = now;
                    return true;
                }
            }

            // Returning false lets the activity handle back normally.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles the hardware volume keys as one step each across the joined range of 0 to twice
     * maxVolume. Other keys are left to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }

        // Picks up changes made outside the app before stepping, so the step starts from the real
        // system volume.
        syncVolumeFromSystem();
        // Above the stream maximum the level continues into the boost range, up to twice the maximum.
        int volume = currentVolume;
        // For example, maxVolume 15 with boost 3 gives 18, and up then gives 19; setVolumeLevel
        // splits that into system 15 plus boost 4.
        if (volume == maxVolume && boostLevel > 0) {
            volume += boostLevel;
        }

        int direction = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -1 : 1;
        volume += direction;
        // Clamped to twice maxVolume, which is 30 when the maximum is 15.
        if (volume > maxVolume << 1) {
            volume = maxVolume << 1;
        } else if (volume < 0) {
            volume = 0;
        }

        setVolumeLevel(volume);
        updateVolumeDisplay(volume);
        // The overlay hides 1 s after the last key press; each press pushes it back.
        handler.removeMessages(MSG_HIDE_VOLUME);
        handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 1000L);
        return true;
    }

    /**
     * Receives onControlsVisibilityChanged when the bars show or hide.
     */
    public VideoPlayerController setCallback(StateListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Syncs the aspect icon, zoom and label with the mode the video view already has. It returns
     * this for chaining.
     */
    public VideoPlayerController init() {
        if (videoView != null) {
            aspectModeIndex = videoView.getAspectMode();
            scaleTypeButton.setImageResource(UiConstants.RATIO_ICONS[aspectModeIndex]);
            scaleListener.resetZoom();
            updateAspectRatioLabel();
        }

        return this;
    }

    public VideoPlayerController setSourceTitle(String title) {
        lastPlayedPath = title;
        return this;
    }

    /**
     * The map becomes extraHeaders, which is passed to openSource with the path and extended by
     * the network error handler.
     */
    public VideoPlayerController setLogParams(HashMap<String, String> params) {
        extraHeaders = params;
        return this;
    }

    /**
     * Switches to a path without starting it: it records the recent entry, resets subtitles on a
     * path change, prepares flags, picks the decoder, and resolves and loads subtitles. Callers
     * start it through startPlayback or message 5.
     */
    public VideoPlayerController playVideo(String videoPath) {
        // Created lazily because playVideo and saveProgress may each run first.
        if (recentStorage == null) {
            recentStorage = new RecentMediaStorage(context);
        }
        recentStorage.touchRecent(sourceId, videoPath, System.currentTimeMillis());
        // Reopening the same path keeps the loaded external subtitle and its delay.
        if (!TextUtils.equals(this.videoPath, videoPath)) {
            subtitleController = null;
            subtitleTextView.setText(null);
            hideSubtitleAdjust();
        }
        this.videoPath = videoPath;
        // prepareSource sets isNetworkSource, so everything below that reads it must come after
        // this call.
        prepareSource();
        // isNetworkSource is computed inside prepareSource, so this check must come after that
        // call.
        if (isNetworkSource) {
            // Starts the 500 ms speed poll and shows the loading hint until buffering ends.
            handler.obtainMessage(8).sendToTarget();
            showHint();
        }
        // DefaultDecoder 1 selects software decoding; resume info or a match with lastPlayedPath
        // below can override it.
        boolean useSwDecoder = SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_())
                .getInt("DefaultDecoder", 0) == 1;
        videoView.setUseSw(useSwDecoder);
        subtitleStyle.reset();
        // A fresh track controller for each source, so embedded track choices never carry over.
        playbackController = new SubtitleTrackController(videoView);
        String finalName = displayName;
        // External subtitle files are looked up next to the video only for local sources.
        String subtitlePath = isNetworkSource ? null : SubtitleCursor.findSubtitlePath(videoPath, finalName);
        boolean subEnabled = true;
        int subShift = 0;
        // Saved info for this file overrides the defaults: subtitle file, delay and enabled state,
        // track choices, style and decoder.
        if (mediaInfo != null) {
            subEnabled = mediaInfo.subtitleEnabled;
            if (mediaInfo.subtitlePath != null) {
                subtitlePath = mediaInfo.subtitlePath;
                subShift = mediaInfo.subtitleDelay;
            }


            // Forget a remembered subtitle file that no longer exists
            if (mediaInfo.subtitleTrack == -1 && subEnabled && !MediaFileUtils.fileExists(subtitlePath)) {
                // The embedded-track marker is set to -2 and the delay is dropped, so the missing
                // file is not reloaded.
                subtitlePath = null;
                mediaInfo.subtitleTrack = -2;
                subShift = 0;
            }
            // -1 means the external file was in use, so the embedded track is turned off now, and
            // on prepare no embedded track is selected.
            if (mediaInfo.subtitleTrack == -1) {
                playbackController.disable();
                pendingSubtitleTrack = -1;
                pendingSubtitlePath = videoPath;
            } else if (mediaInfo.subtitleTrack >= 0) {
                queueSubtitleTrack(videoPath, mediaInfo.subtitleTrack);
            }
            // Per-file style first; the global style below may override it.
            subtitleStyle.setSizeAndPosition(mediaInfo.subtitleTextSize, mediaInfo.subtitlePosition);
            if (mediaInfo.audioTrack >= 0) {
                queueAudioTrack(videoPath, mediaInfo.audioTrack);
            }
            // -1 means no decoder was saved for this file.
            if (mediaInfo.decoderMode != -1) {
                boolean useSw = mediaInfo.decoderMode == 1;
                videoView.setUseSw(useSw);
            }
        }
        // When this flag is set, the last global subtitle size and position override the per-file
        // values applied above. They are used only when the size is positive and the position not
        // negative, so the -1 defaults mean nothing was saved. saveProgress writes them.
        if (SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_())
                .getBoolean("yw1w9Q6K", false)) {
            // The keys read here are the ones saveProgress writes.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
            int textSize = settings.getInt("subTextSize", -1);
            float position = settings.getFloat("subPosition", -1);
            if (textSize > 0 && position >= 0)
                subtitleStyle.setSizeAndPosition(textSize, position);
        }

        if (lastPlayedPath != null && lastPlayedPath.equalsIgnoreCase(this.videoPath)) {
            videoView.setUseSw(true);
        }

        // Passing true makes onLoaded skip turning off the embedded track. subEnabled decides
        // whether the file starts shown.
        loadSubtitle(subtitlePath, true, subEnabled, subShift);
        // These are reset after loading so that saveProgress writes audioTrack and decoderMode
        // only if they change during this playback. With -1 the audioTrack write is skipped, and
        // with false the decoderMode write is skipped.
        selectedAudioTrack = -1;
        // The decoder write is skipped unless setPlayerMode changes it during this playback.
        decoderChanged = false;
        return this;
    }

    /**
     * Queues a subtitle track for the given path. The prepared listener applies it only when that
     * path is the one prepared.
     */
    private void queueSubtitleTrack(String pendingSubtitlePath, int pendingSubtitleTrack) {
        this.pendingSubtitleTrack = pendingSubtitleTrack;
        this.pendingSubtitlePath = pendingSubtitlePath;
    }

    /**
     * Queues an audio track for the given path, applied by the prepared listener under the same
     * path check.
     */
    private void queueAudioTrack(String pendingAudioPath, int pendingAudioTrack) {
        this.pendingAudioTrack = pendingAudioTrack;
        this.pendingAudioPath = pendingAudioPath;
    }

    public VideoPlayerController setSavedPosition(int position) {
        this.savedPosition = position;
        return this;
    }

    /**
     * Shows the list button and fills the panel header. A null or empty list changes nothing, so
     * an earlier list stays.
     */
    public VideoPlayerController setPlayList(String listName, ArrayList<VideoPlayListBean> list, int startIndex) {
        if (list != null && !list.isEmpty()) {
            playListButton.setVisibility(View.VISIBLE);
            playListButton.setOnClickListener(onClickListener);
            playList = list;
            playListName = listName;
            playListIndex = startIndex;
            if (playListContainer != null) {
                TextView countText = playListContainer.findViewById(R.id.play_list_count);
                TextView nameText = playListContainer.findViewById(R.id.play_list_name);
                nameText.setText(listName);
                countText.setText(String.valueOf(list.size()));
            }
        }
        return this;
    }

    public VideoPlayerController setSourceId(int id) {
        sourceId = id;
        return this;
    }

    /**
     * Saved subtitle, audio, style and decoder choices that playVideo will apply for the next
     * path.
     */
    public VideoPlayerController setResumeInfo(RecentMediaStorage.ExInfo info) {
        mediaInfo = info;
        return this;
    }

    /**
     * Starts the player. Streams always reopen from 0; local files reopen at savedPosition only
     * after prepareSource, a surface rebuild or an error state, and otherwise just resume.
     */
    public VideoPlayerController startPlayback() {
        if (isStreaming) {
            videoView.openSource(videoPath, extraHeaders);
            videoView.seekTo(0);
        } else if (isFullscreenPending || playState == 299) {
            // Render mode 2 is set before the source opens, so the new player uses it from the
            // start.
            videoView.setRender(2);
            videoView.openSource(videoPath, extraHeaders);
            videoView.seekTo(savedPosition);
            isFullscreenPending = false;
        }

        // Network sources keep their loading hint and speed poll until buffering ends.
        if (!isNetworkSource) {
            resetOverlays();
        }
        activity.setPlayState(true);
        activity.hideSystemUi();
        activity.keepScreenOn();
        // The activity is updated before start, so keep-screen-on and hidden system UI are in
        // place as playback begins.
        videoView.start();
        return this;
    }

    public VideoPlayerController setTitle(String name) {
        displayName = name;
        layoutHelper.findView(R.id.app_video_title).setText(name);
        return this;
    }

    /**
     * Only stored; this class does not display it.
     */
    public VideoPlayerController setSubTitle(String subtitle) {
        currentTitle = subtitle;
        return this;
    }

    /**
     * Readies the view for a new path. It sets source flags, closes any seek preview, blocks
     * touches until the next press, decides on thumbnails, stops a playing player and marks the
     * source for reopening.
     */
    private void prepareSource() {
        updateSourceFlags();

        isSeeking = false;
        hideSeekThumb();
        // Blocks the rest of an ongoing touch so a gesture begun on the old video cannot seek the
        // new one.
        touchListener.touchLocked = true;
        // For example, "/sdcard/a.mp4" gets previews, while "/sdcard/a.rmvb" and any URI do not.
        seekPreviewEnabled = videoPath != null && !videoPath.isEmpty() && videoPath.charAt(0) == '/' && !videoPath.toLowerCase(Locale.ENGLISH).endsWith("rmvb");
        if (seekPreviewEnabled) {
            thumbImage.setImageDrawable(null);
        }
        // The position is saved before stopping so the old video can still be recorded.
        if (videoView.isPlaying()) {
            savePosition();
            videoView.stopPlayback(false);
        }
        // Makes the next startPlayback open the new path instead of resuming the old player.
        isFullscreenPending = true;
    }

    /**
     * Marks state 304 and pauses. With saveSeek true the position is saved first, but only if the
     * player is playing.
     */
    public void pausePlayback(boolean saveSeek) {
        playState = 304;
        if (saveSeek && videoView.isPlaying()) {
            savePosition();
        }
        videoView.pause();
    }

    /**
     * Saves progress and frees the player before another item starts. It also drops any queued
     * message 5 so an earlier start request cannot fire on the released player.
     */
    public void releaseCurrentVideo() {
        if (videoPath != null && videoView != null) {
            int pos = videoView.getCurrentPosition();
            // A position of 0 (not started or already reset) is not saved, so an earlier record is
            // not overwritten with the start.
            if (pos > 0) {
                saveProgress(pos);
            }
        }
        if (videoView != null) {
            autoStartPending = false;
            videoView.releaseResources();
        }
        if (handler != null) {
            handler.removeMessages(5);
        }
    }

    /**
     * Start-over action from the resume snackbar. It applies only if that path is still playing.
     */
    public void onPathReset(String path) {
        if (TextUtils.equals(videoPath, path)) {
            if (videoView != null) {
                videoView.seekTo(0);
            }
            playerControls.show();
            resetHideTimer();
        }
    }

    /**
     * Updates savedPosition from the player (-1 for streams) and returns it. Callers use it both
     * as a getter and for this side effect.
     */
    public int savePosition() {
        if (!isStreaming) {
            savedPosition = videoView.getCurrentPosition();
        } else {
            savedPosition = -1;
        }
        return savedPosition;
    }

    public View getRootView() {
        return contentView;
    }

    /**
     * Stores into isInitialized, which saveProgress, playItem, openSubtitleFrom and
     * pauseForDestroy read.
     */
    public VideoPlayerController setRepeatPlaylist(boolean enabled) {
        isInitialized = enabled;
        return this;
    }

    /**
     * Stores into isFromOtherApp, which decides whether updateSourceFlags can mark a path as
     * network or stream.
     */
    public VideoPlayerController setRepeatSingle(boolean enabled) {
        isFromOtherApp = enabled;
        return this;
    }

    public long getDuration() {
        return videoView.getDuration();
    }

    private void updateSourceFlags() {
        // When the video is not from another app, every path is treated as a local file and the
        // speed label is left as it was.
        if (!isFromOtherApp) {
            isNetworkSource = false;
            isStreaming = false;
            return;
        }
        isStreaming = videoPath != null && videoPath.startsWith("rtmp://");
        isNetworkSource = videoPath != null && !videoPath.startsWith("/") &&
                !videoPath.startsWith("file://") && !videoPath.startsWith("content:");
        // The network speed label shows only for network sources.
        setUrlLabelVisible(isNetworkSource);
    }

    public VideoPlayerController setLockVisible(boolean visible) {
        lockButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Also stored so setControlsVisible keeps the button hidden in every state.
     */
    public VideoPlayerController setSkipButtonHidden(boolean hidden) {
        hideSkipButton = hidden;
        centerPlayButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
        return this;
    }

    public void setControlsVisible(boolean animate) {
        setControlsVisible(animate, true);
    }

    public void hideControls(boolean animate) {
        setControlsVisible(animate, false);
    }

    /**
     * Shows or hides the bars and keeps the center play button, progress ticks and the callback in
     * step with them. The animate flag is not used here.
     */
    private VideoPlayerController setControlsVisible(boolean animate, boolean visible) {
        controlsVisible = visible;
        if (controlsVisible) {
            // After a popup only the hidden buttons are restored; otherwise the toolbar is laid
            // out again for the current night, timer and speed state.
            if (!panelOpened) {
                updateToolbarLayout();
            } else {
                timerRipple.setVisibility(View.VISIBLE);
                volumeButton.setVisibility(View.VISIBLE);
                brightnessButton.setVisibility(View.VISIBLE);
                speedButton.setVisibility(View.VISIBLE);
                panelOpened = false;
            }
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            // Streams have no meaningful progress, so the panel stays invisible but keeps its
            // space.
            if (isStreaming) {
                processPanel.setVisibility(View.INVISIBLE);
            } else {
                processPanel.setVisibility(View.VISIBLE);
            }
            if (callback != null) {
                callback.onControlsVisibilityChanged(true);
            }
            // The center button appears with the bars only in the buffering, rendering and paused
            // states, never after errors or completion.
            if (playState == 303 || playState == 302 || playState == 301 || playState == 304) {
                if (hideSkipButton) {
                    centerPlayButton.setVisibility(View.GONE);
                } else {
                    centerPlayButton.setVisibility(isStreaming ? View.GONE : View.VISIBLE);
                }
            } else {
                centerPlayButton.setVisibility(View.GONE);
            }
            updatePlayPauseIcon();
            // Restarts the progress ticks that stop while the bars are hidden.
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        } else {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            // With the bars hidden the center button stays only for a paused local video.
            if (!isStreaming && playState == 304 && !videoView.isPlaying()) {
                if (hideSkipButton) {
                    centerPlayButton.setVisibility(View.GONE);
                } else {
                    centerPlayButton.setVisibility(View.VISIBLE);
                }
            } else {
                centerPlayButton.setVisibility(View.GONE);
            }
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            if (callback != null) {
                callback.onControlsVisibilityChanged(false);
            }
        }
        return this;
    }

    /**
     * Main overflow menu; each item closes the play list and opens its own dialog or submenu.
     */
    public void showToolsMenu(final View anchor) {

        hidePlaylist(true);
        menuPopup = new PopupMenu2(activity, new String[]{activity.getString(R.string.decoder), activity.getString(R.string.audio), activity.getString(R.string.subtitle), activity.getString(R.string.others)}, 1);
        menuPopup.setOnItemSelectedListener(new PopupMenu2.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selected, int row, int column) {
                if (isReleased) {
                    return;
                }
                switch (selected) {
                    case 0:
                        showDecoderDialog();
                        break;
                    case 1:
                        LogEvents.logTypedEvent("PlayPage", "Audio");
                        showAudioTrackDialog();
                        break;
                    case 2:
                        LogEvents.logTypedEvent("PlayPage", "Subtitle");
                        showSubtitleMenu(anchor);
                        break;
                    case 3:
                        LogEvents.logTypedEvent("PlayPage", "Tools");
                        showMoreMenu(anchor);
                        break;
                }
            }

        });
        menuPopup.show(anchor, 0);
    }


    /**
     * Single-choice decoder dialog, where 0 is hardware and 1 is software. Playback pauses while
     * it is open and resumes on dismiss if it was playing.
     */
    public void showDecoderDialog() {
        // The current choice is read from the view each time, so the dialog reflects overrides
        // made by playVideo.
        decoderChoice = videoView.isHardwareDecoder() ? 0 : 1;
        LogEvents.logTypedEvent("PlayPage", "Decoder");
        // Recorded before the dialog opens, so dismissal resumes only a video that was playing.
        final boolean seek = pauseIfPlaying();
        new AlertDialog.Builder(activity).setTitle(R.string.decoder)
                .setSingleChoiceItems(R.array.decoder_items, decoderChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isReleased) {
                            setPlayerMode(which);
                            dialog.dismiss();
                        }
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isReleased && seek) {
                    resumePlayback(0);
                }
            }
        }).show();
    }

    private void setUrlLabelVisible(boolean visible) {
        netSpeedText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the position, duration and current subtitle, audio and decoder choices into the
     * recents store and into the current play list entry.
     */
    private void saveProgress(long position) {
        long duration = getDuration();
        if (videoPath != null) {
            if (recentStorage == null) {
                recentStorage = new RecentMediaStorage(context);
            }

            // For example, completion passes Long.MAX_VALUE, which becomes the duration, so the
            // file is saved as fully watched.
            if (position > duration) {
                position = duration;
            }

            boolean isNewInfo = false;
            // New info is attached to the play list entry at once, so later saves and playItem
            // share the same object.
            if (mediaInfo == null) {
                mediaInfo = new RecentMediaStorage.ExInfo();
                isNewInfo = true;
                if (playList != null && playListIndex >= 0 && playListIndex < playList.size()) {
                    playList.get(playListIndex).extraInfo = mediaInfo;
                }
            }

            // Subtitle state is saved when a file subtitle is loaded or an embedded track is on;
            // the global size and position are updated at the same time.
            if (subtitleController != null || (playbackController != null && playbackController.isEnabled())) {
                // -1 records that the external file, not an embedded track, was in use.
                mediaInfo.subtitleTrack = (playbackController != null && playbackController.isEnabled()) ? playbackController.getSelectedTrackIndex() : -1;
                if (subtitleController != null) {
                    mediaInfo.subtitlePath = subtitleController.getPath();
                    mediaInfo.subtitleEnabled = subtitleController.isEnabled();
                    mediaInfo.subtitleDelay = subtitleController.getDelay();
                } else {
                    mediaInfo.subtitlePath = null;
                    mediaInfo.subtitleEnabled = false;
                    mediaInfo.subtitleDelay = 0;
                }
                mediaInfo.subtitlePosition = subtitleStyle.getPosition();
                mediaInfo.subtitleTextSize = subtitleStyle.getTextSize();

                PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_())
                        .edit().putFloat("subPosition", mediaInfo.subtitlePosition)
                        .putInt("subTextSize", mediaInfo.subtitleTextSize)
                        .apply();
            } else {
                // With no subtitles, the file and style fields are cleared. A new record starts
                // enabled so auto-found subtitles show next time.
                if (isNewInfo) {
                    mediaInfo.subtitleEnabled = true;
                }
                mediaInfo.subtitlePath = null;
                mediaInfo.subtitleDelay = 0;
                mediaInfo.subtitleTrack = -1;
                mediaInfo.subtitlePosition = -1;
                mediaInfo.subtitleTextSize = -1;
            }

            if (selectedAudioTrack >= 0) {
                mediaInfo.audioTrack = selectedAudioTrack;
            }
            // The decoder is saved only when the user changed it during this playback.
            if (decoderChanged) {
                mediaInfo.decoderMode = videoView.isHardwareDecoder() ? 0 : 1;
            }

            // Record type 2 is for videos from another app, 1 when isInitialized is set, and 0
            // otherwise.
            recentStorage.saveRecord(sourceId, videoPath, position, duration,
                    isFromOtherApp ? 2 : (isInitialized ? 1 : 0),
                    mediaInfo);
        }

        // The entry mirrors the stored record so the list shows the new position and resume works
        // without reloading.
        if (playList != null && playListIndex >= 0 && playListIndex < playList.size()) {
            VideoPlayListBean item = playList.get(playListIndex);
            item.position = position;
            item.duration = duration;
            item.extraInfo = mediaInfo;
        }
    }

    /**
     * Second-level menu with properties, share and feedback. Selections are ignored after release.
     */
    public void showMoreMenu(View view) {
        (menuPopup = new PopupMenu2(activity, new String[]
                {activity.getString(isInitialized ? R.string.properties : R.string.properties),
                activity.getString(R.string.share),
                activity.getString(R.string.feedback),
        },
                1))
                .setOnItemSelectedListener(new PopupMenu2.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int id, int first, int pos) {
                        if (isReleased) return;
                        switch (id) {
                            case 0:
                                LogEvents.logTypedEvent("PlayPage", "Property");
                                showProperties();
                                break;

                            case 1: {
                                LogEvents.logTypedEvent("PlayPage", "Share");
                                if (videoPath == null)
                                    return;
                                // A local file is shared by path; otherwise the path is sent as a
                                // URI, and a missing target app or a permission error is ignored.
                                File file = new File(videoPath);
                                if (file.exists()) {
                                    CloseUtils.shareFile(activity, file.getAbsolutePath(), displayName, "video/*", false);
                                } else {
                                    Uri uri = Uri.parse(videoPath);

                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    intent.setType("video/*");
                                    try {
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                    }
                                }
                            }
                            break;
                            case 2: {
                                LogEvents.logTypedEvent("PlayPage", "Feedback");
                                // Playback pauses while feedback is open and resumes on cancel
                                // only if it was playing.
                                final boolean wasPlaying = pauseIfPlaying();
                                DialogUtils.showFeedbackDialog(activity, true, VideoPlayerController.this, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (isReleased)
                                            return;
                                        if (wasPlaying) {
                                            resumePlayback(0);
                                        }
                                    }
                                });
                            }
                            break;
                        }
                    }
                });
        menuPopup.show(view, 0);
    }

    /**
     * Lists audio tracks with a "none" entry and switches tracks. It shows a toast instead when
     * there is no audio track or no track info.
     */
    public void showAudioTrackDialog() {
        final ITrackInfo[] trackInfo = videoView.getTrackInfo();
        if (trackInfo != null) {
            // The list holds "none" plus one line per audio track.
            final List<String> subtitleList = new ArrayList<>(trackInfo.length);
            int i = 0;
            int selectedIndex = 0;

            subtitleList.add(activity.getString(R.string.none));

            int currentTrack = videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);

            String audioTrack = activity.getString(R.string.audio_track);
            // Maps dialog rows to player track indexes, with row 0 mapped to -1. For example,
            // tracks [video, audio, text, audio] give {0:-1, 1:1, 2:3}, and if track 3 is playing,
            // row 2 starts selected.
            final TreeMap<Integer, Integer> tracks = new TreeMap<>();
            tracks.put(i, -1);

            int m = 0;
            i = 1;
            // m counts every track and i counts only audio rows, so row labels number audio tracks
            // from 1.
            for (ITrackInfo track : trackInfo) {
                if (track.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    if (currentTrack == m)
                        selectedIndex = i;
                    tracks.put(i, m);
                    subtitleList.add(String.format(Locale.ENGLISH, "%s #%d - %s", audioTrack, i,
                            MediaStoreHelper.getLanguageLabel(track.getLanguage())));
                    i++;
                }
                m++;
            }
            // More than one entry means at least one audio track exists.
            if (subtitleList.size() > 1) {
                final boolean wasPlaying = pauseIfPlaying();
                final int finalI = selectedIndex;
                // The choice is remembered for the file only when there are two or more audio
                // tracks.
                final boolean multiple = subtitleList.size() > 2;
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.select_audio_track)
                        .setSingleChoiceItems(subtitleList.toArray(new String[subtitleList.size()]), selectedIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                if (isReleased)
                                    return;
                                // Picking the row already selected just closes the dialog.
                                if (finalI == i) {
                                    dialog.cancel();
                                    return;
                                }
                                // The current track is deselected first. Choosing "none" (row 0)
                                // then selects nothing.
                                if (currentTrack != -1) {
                                    videoView.deselectTrack(currentTrack);
                                }
                                if (i != 0) {
                                    videoView.selectTrack(tracks.get(i));
                                    if (isMuted) {
                                        videoView.setVolume(0);
                                    }
                                    if (multiple) {
                                        selectedAudioTrack = tracks.get(i);
                                    }
                                }
                                if (wasPlaying) {
                                    // Flag value 2 makes resumePlayback seek to savedPosition
                                    // after starting.
                                    resumePlayback(1 << 1);
                                }
                                // A playbackSpeed other than the default 10 is applied again after
                                // the switch. The field is reset to 10 first and the kept value is
                                // passed on.
                                if (playbackSpeed != 10) {
                                    // Resetting the field first forces setPlaybackSpeed past its
                                    // "unchanged" check, so the speed is sent to the player again.
                                    int keep = playbackSpeed;
                                    playbackSpeed = 10;
                                    setPlaybackSpeed(keep);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (isReleased)
                                    return;
                                if (wasPlaying) {
                                    resumePlayback(0);
                                }
                            }
                        })
                        .show();
                return;
            }
        }
        MessageHelper.showToast(R.string.audio_track_empty);
    }

    /**
     * Opens one popup layout for either brightness or volume; the other slider row is hidden by
     * child index. Sliders apply changes live, and dismissal shows the controls again.
     */
    public void showAdjustPopup(boolean brightness) {
        playerControls.hide();
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_brightness_volume, null);

        // 328 dp wide and focusable, so outside touches dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view, ScreenUtils.dpToPx(activity, 328), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                playerControls.show();

            }
        });
        final ImageView closeButton = (ImageView) view.findViewById(R.id.close);
        final TextView title = (TextView) view.findViewById(butterknife.R.id.title);
        if (brightness) {
            ViewGroup viewGroup = (ViewGroup) view;
            // The layout's child 2 is hidden here and child 1 in the volume branch.
            viewGroup.getChildAt(2).setVisibility(View.GONE);
            SeekBar slider = (SeekBar) view.findViewById(R.id.brightness_seekbar);
            final TextView value = (TextView) view.findViewById(R.id.brightness_value);
            ImageView icon = (ImageView) view.findViewById(R.id.btightness_icon);
            icon.setAlpha(0.6f);
            slider.setMax(100);
            // For example, a window brightness of 0.45 starts the 0–100 slider at 45.
            int currentProgress = (int) (activity.getWindow().getAttributes().screenBrightness * 100);
            slider.setProgress(currentProgress);
            value.setText(String.valueOf(currentProgress));
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int value1, boolean fromTouch) {
                    if (isReleased)
                        return;
                    value.setText(String.valueOf(value1));
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.screenBrightness = (value1 * 0.01f);

                    // For example, slider 0 gives 0.01, so the window never goes fully dark.
                    if (lp.screenBrightness > 1) {
                        lp.screenBrightness = 1;
                    } else if (lp.screenBrightness < 0.01) {
                        lp.screenBrightness = 0.01f;
                    }
                    activity.getWindow().setAttributes(lp);
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            title.setText(activity.getString(R.string.brightness_simple));
        } else {
            ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.getChildAt(1).setVisibility(View.GONE);
            SeekBar slider = (SeekBar) view.findViewById(R.id.volume_seekbar);
            final TextView value = (TextView) view.findViewById(R.id.volume_value);

            final ImageView volumeIcon = (ImageView) view.findViewById(R.id.volume_icon);
            volumeIcon.setAlpha(0.6f);

            // The slider spans the normal range plus the boost range, matching the key handler's
            // limit.
            int maxVolume = this.maxVolume << 1;
            slider.setMax(maxVolume);
            // Synced first, so a volume changed outside the app is shown correctly.
            syncVolumeFromSystem();
            // For example, maxVolume 15, current 15 and boost 5 give 20, which is above 15, so the
            // title reads as boost.
            int volume = boostLevel + currentVolume;
            title.setText(volume > this.maxVolume ? R.string.volume_boost: R.string.volume);
            volumeIcon.setImageResource(volume == 0 ? R.drawable.ic_mute: R.drawable.ic_sound);
            slider.setProgress(volume);
            value.setText(String.valueOf(volume));
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int value1, boolean fromTouch) {
                    if (isReleased)
                        return;
                    value.setText(String.valueOf(value1));
                    volumeIcon.setImageResource(value1 == 0 ? R.drawable.ic_mute : R.drawable.ic_sound);
                    // setVolumeLevel splits the value into system volume and boost.
                    setVolumeLevel(value1);
                    title.setText(value1 > VideoPlayerController.this.maxVolume ? R.string.volume_boost : R.string.volume);
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });

        }
        closeButton.setAlpha(0.6f);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // An empty background lets the popup close on outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // These buttons come back on the next setControlsVisible(true) because panelOpened is set.
        brightnessButton.setVisibility(View.INVISIBLE);
        volumeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Sleep timer chooser. Playback pauses while it is open and resumes on dismiss if it was
     * playing.
     */
    public void showTimerPopup() {
        final boolean wasPlaying = pauseIfPlaying();
        playerControls.hide();
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_timer_layout, null, false);
        // Row order matters: onItemClick maps rows 1–4 to 15, 30, 45 and 60 minutes, row 5 to end
        // of video, and row 0 to off.
        final String[] items = {
                activity.getString(R.string.off),
                String.format(Locale.ENGLISH, "%d "+activity.getString(R.string.minutes), 15),
                String.format(Locale.ENGLISH, "%d "+activity.getString(R.string.minutes), 30),
                String.format(Locale.ENGLISH, "%d "+activity.getString(R.string.minutes), 45),
                String.format(Locale.ENGLISH, "%d "+activity.getString(R.string.minutes), 60),
                activity.getString(R.string.timer_stop_end)
        };
        // Kept in a field so startSleepTimer and the off row can dismiss it.
        timerPopup = new PopupWindow(view, ScreenUtils.dpToPx(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final ImageView closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setAlpha(0.6f);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter(activity, R.layout.list_timer_item, items));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerPopup.dismiss();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isReleased)
                    return;
                switch (i) {
                    case 1:
                        startSleepTimer(15 * 60000L, false);
                        break;

                    case 2:
                        startSleepTimer(30 * 60000L, false);
                        break;

                    case 3:
                        startSleepTimer(45 * 60000L, false);
                        break;

                    case 4:
                        startSleepTimer(60 * 60000L, false);
                        break;

                    case 5:
                        stopAtVideoEnd = true;
                        // Time left from now. For example, 600,000 − 150,000 = 450,000 ms, shown
                        // as "07:30".
                        startSleepTimer(getDuration() - savePosition(), true);
                        break;

                    // Off cancels the application countdown and the end-of-video mode, and
                    // restores the timer button.
                    case 0:
                        MyApplication.myApplication().cancelCountDown();
                        MyApplication.myApplication().setTimerRunning(false);
                        if (timerPopup != null)
                            timerPopup.dismiss();
                        stopAtVideoEnd = false;
                        remainingTimeLabel.setVisibility(View.GONE);
                        timerButton.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });
        timerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isReleased)
                    return;
                // pauseIfPlaying() was read before the popup opened, so playback resumes only if it was
                // playing then.
                if (wasPlaying) {
                    resumePlayback(0);
                }
                playerControls.show();
            }
        });
        timerPopup.setBackgroundDrawable(new ColorDrawable());
        timerPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        timerRipple.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts a sleep timer. With isReal true it only shows time left and relies on completion to
     * stop; otherwise the application counts down the given ms.
     */
    public void startSleepTimer(final long timeout, boolean isReal) {
        // Any earlier countdown is cancelled first, so only one timer runs.
        MyApplication.myApplication().cancelCountDown();
        MyApplication.myApplication().setTimerRunning(true);

        // End-of-video mode sets the label once; updateProgress keeps it current from then on.
        if (isReal) {
            stopAtVideoEnd = true;
            remainingTimeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                    timeout / 60_000,
                    (timeout / 1000) % 60));
        } else {
            stopAtVideoEnd = false;
            // The countdown starts on the main thread and is skipped if the controller was
            // released meanwhile.
            MyApplication.myApplication().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isReleased)
                        return;
                    MyApplication.myApplication().startCountDown(timeout);
                }
            });
        }

        // Selecting a timer closes the chooser, which triggers its resume-on-dismiss.
        if (timerPopup != null)
            timerPopup.dismiss();
        remainingTimeLabel.setVisibility(View.VISIBLE);
        timerButton.setVisibility(View.GONE);
    }

    /**
     * Countdown updates from EventBus, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTick(ProgressState state) {
        // An enabled state hides the label and brings back the subtitle button; playback is
        // stopped and finished only if pauseIfPlaying() is true.
        if (state.enabled) {
            remainingTimeLabel.setVisibility(View.GONE);
            timerButton.setVisibility(View.VISIBLE);
            if (pauseIfPlaying()) {
                activity.setPlayState(false);
                activity.stopPlayback();
                activity.finishPlayback();
            }
        } else {
            // For example, a timestamp of 125,000 ms shows "02:05".
            remainingTimeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                    state.timestamp / 60_000,
                    (state.timestamp / 1000) % 60));
        }
    }

    /**
     * Sets a level from 0 to twice maxVolume. The part above maxVolume becomes boost and the rest
     * goes to the system music stream, with fallbacks when the write is refused.
     */
    public void setVolumeLevel(int level) {
        // Any volume change unmutes first, so the new level is audible.
        if (isMuted) {
            toggleMute();
        }
        // For example, maxVolume 15 and level 20 give boost 5 and system volume 15.
        if (level > maxVolume) {
            applyVolumeBoost(level - maxVolume);
            level = this.maxVolume;
        } else if (boostLevel != 0)
            applyVolumeBoost(0);

        // Only an actual change writes the system volume, so repeated calls at the same level cost
        // nothing.
        if (currentVolume != level) {

            // With no headset, a silent write is tried first. Otherwise the write goes straight to
            // the one that shows the system volume UI.
            if (!MediaSessionManager.isHeadsetPlugged()) {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
                    currentVolume = level;
                    return;
                } catch (SecurityException e) {
                    // retry below with other flags
                }
            }
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, AudioManager.FLAG_SHOW_UI);
                currentVolume = level;
            } catch (SecurityException e) {
                // The last attempt passes flag value 512. If that also fails, the error is logged
                // and currentVolume keeps its old value.
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 512);
                    currentVolume = level;
                } catch (SecurityException e1) {
                    LogEvents.logFlagEvent("ChangeVolumeError", e1.getLocalizedMessage(), false);
                }
            }
        }
    }

    /**
     * Re-reads the system volume. If it moved off the maximum, boost is dropped and the gain goes
     * back to normal.
     */
    public void syncVolumeFromSystem() {
        int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume != systemVolume) {
            currentVolume = systemVolume;
            if (boostLevel != 0 && systemVolume != maxVolume) videoView.setVolumeGain(boostLevel = 0);
        }
    }

    /**
     * Draws the volume overlay for a joined level and hides the brightness overlay. For example,
     * level 20 with maxVolume 15 shows "15", "+5", a full secondary bar and a primary bar of 5.
     */
    private void updateVolumeDisplay(int level) {
        if (level > maxVolume) {
            volumeText.setText(String.valueOf(maxVolume));
            boostValueText.setVisibility(View.VISIBLE);
            boostValueText.setText("+" + (level - maxVolume));
            volumeLabel.setText(R.string.volume_boost);
        } else {
            // Level 0 shows the "off" text instead of a number.
            if (level == 0) {
                volumeText.setText(R.string.off);
            } else {
                volumeText.setText(String.valueOf(level));
            }
            boostValueText.setVisibility(View.GONE);
            volumeLabel.setText(R.string.volume);
        }
        // The colon is appended after either label.
        volumeLabel.append(" :");

        volumeIcon.setImageResource(level == 0 ? R.drawable.ic_mute : R.drawable.ic_sound);
        brightnessBox.setVisibility(View.GONE);
        brightnessIndicator.setVisibility(View.GONE);
        volumeBox.setVisibility(View.VISIBLE);
        volumeProgressLayout.setVisibility(View.VISIBLE);
        if (level > maxVolume) {
            volumeProgress.setSecondaryProgress(maxVolume);
            volumeProgress.setProgress(level - maxVolume);
        } else {
            volumeProgress.setSecondaryProgress(level);
            volumeProgress.setProgress(0);
        }
    }

    // Amplifies playback above the system maximum, clamped to at most maxVolume extra steps
    public void applyVolumeBoost(int level) {
        // For example, with maxVolume 15, level 20 becomes 15 and -3 becomes 0.
        if (level > maxVolume)
            level = maxVolume;
        if (level < 0)
            level = 0;
        if (boostLevel != level) {
            // Gain is 1 plus boost over maxVolume. For example, boost 5 of 15 gives about 1.33; at
            // most it is 2.
            videoView.setVolumeGain((float) (boostLevel = level) / maxVolume + 1);
        }
    }

    /**
     * Loads a subtitle file off the main thread. The result is used only if it still matches the
     * newest request, and then it replaces the file subtitle and restarts the cue ticks.
     */
    public void loadSubtitle(final String fileName, final boolean isUserSelected,final boolean showPanel, final int defaultDelay) {
        // Recorded before the async load, so a slower earlier load that finishes later is ignored.
        currentSubtitlePath = fileName;
        SubtitleCursor.loadAsync(fileName, new SubtitleCursor.SubtitleLoadListener() {
            @Override
            public void onLoaded(SubtitleCursor.SubtitleTrack current) {
                if(!isReleased && activity!=null && !activity.isFinishing()) {
                    if(TextUtils.equals(currentSubtitlePath, current.path)) {
                        // A file the user chose explicitly replaces the embedded track: the
                        // embedded track is deselected and the track controller disabled.
                        if(!isUserSelected) {
                            if(showPanel){
                                selectSubtitleTrack(-1, true);
                                if (playbackController != null && playbackController.isEnabled()) {
                                    playbackController.disable();
                                }
                            }

                        }
                        // The new cursor replaces the old one completely, with its own enabled
                        // state and delay.
                        subtitleController = new SubtitleCursor(current, showPanel, defaultDelay);
                        // Removed before posting so only one tick loop runs.
                        handler.removeCallbacks(subtitleTick);
                        handler.post(subtitleTick);
                    }
                }
            }

            @Override
            public void onLoadFailed(String fileName) {
                if(!isReleased && activity!=null && !activity.isFinishing()) {
                    if(TextUtils.equals(currentSubtitlePath, fileName)) {
                        if(!isUserSelected) {
                            MessageHelper.showCenteredToast(R.string.subtitle_load_failed);
                        }
                        // On failure the request marker goes back to the file still loaded, or to
                        // null.
                        if(subtitleController != null) {
                            currentSubtitlePath = subtitleController.getPath();
                        } else {
                            currentSubtitlePath = null;
                        }
                    }
                }
            }
        });
    }


    /**
     * Builds the subtitle menu from the track controller and the file state, then routes each
     * item. Nothing shows before playVideo has created the controller.
     */
    public void showSubtitleMenu(View view) {
        if (playbackController != null) {
            subtitleMenuPopup = playbackController.createMenu(view, subtitleController == null ? null :
                            subtitleController.getPath(),
                    subtitleController != null && subtitleController.isEnabled(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isReleased) {
                                if (subtitleMenuPopup != null) {
                                    subtitleMenuPopup.dismiss();
                                }
                                switch (v.getId()) {
                                    case R.id.subtitle_turn_off:
                                        LogEvents.logTypedEvent("Subtitle", "TurnOff");
                                        turnOffSubtitle();
                                        break;
                                    case R.id.subtitle_turn_on:
                                        LogEvents.logTypedEvent("Subtitle", "TurnOn");
                                        turnOnSubtitle();
                                        break;
                                    case R.id.subtitle_select:
                                        LogEvents.logTypedEvent("Subtitle", "Select");
                                        showSubtitleSelector();
                                        break;
                                    case R.id.subtitle_adjust:
                                        LogEvents.logTypedEvent("Subtitle", "Adjust");
                                        showSubtitleAdjust();
                                        break;
                                    case R.id.subtitle_open_from:
                                        LogEvents.logTypedEvent("Subtitle", "OpenFrom");
                                        openSubtitleFrom();
                                        break;
                                    case R.id.subtitle_download:
                                        LogEvents.logTypedEvent("Subtitle", "Download");
                                        downloadSubtitle();
                                        break;
                                    case R.id.subtitle_personality:
                                        LogEvents.logTypedEvent("Subtitle", "Personality");
                                        showPersonalityPanel();
                                        playerControls.hide();
                                        break;
                                }
                            }
                        }
                    });
            subtitleMenuPopup.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
            // Closes the delay panel so it does not sit under the menu.
            hideSubtitleAdjust();
        }
    }


    /**
     * Switches the embedded subtitle track. With removeCur, selecting the current track does
     * nothing, and otherwise the current one is deselected first.
     */
    public void selectSubtitleTrack(int track, boolean removeCur) {
        if(removeCur) {
            int current = videoView.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            if(current == track) {
                return;
            }

            videoView.deselectTrack(current);
        }
        // -1 is passed through as is; callers use it to mean no embedded track.
        videoView.selectTrack(track);
        // After choosing a real track, the player seeks to the current position; savePosition also
        // updates savedPosition.
        if(track != -1) {
            videoView.seekTo(savePosition());
        }
    }

    /**
     * The selector picks either an embedded track or the external file, and the two are kept
     * exclusive.
     */
    public void showSubtitleSelector() {
        if(playbackController != null) {
            playbackController.showSelectDialog(activity,
                    subtitleController == null ? null : subtitleController.getPath(),
                    subtitleController != null && subtitleController.isEnabled(),
                    new SubtitleTrackController.SubtitleSelectListener() {
                        @Override
                        public void onSubtitleChosen(boolean selectLocal, int track) {
                            if (!isReleased) {
                                // Old text is cleared so a cue from the previous source does not
                                // linger.
                                subtitleTextView.setText(null);
                                if (selectLocal) {
                                    if (subtitleController != null && subtitleController.isEnabled()) {
                                        subtitleController.setEnabled(false);
                                    }
                                    selectSubtitleTrack(track, true);
                                } else {
                                    if (subtitleController != null && !subtitleController.isEnabled()) {
                                        subtitleController.setEnabled(true);
                                    }
                                    selectSubtitleTrack(-1, true);
                                }
                            }
                        }
                    }, this);
        }
    }


    /**
     * Lets the user pick a subtitle file. The starting location is the loaded subtitle when
     * isInitialized is set, and the video path otherwise.
     */
    public void openSubtitleFrom() {
        SubtitleSelectorDialog.show(activity,
                isInitialized ? subtitleController == null ? null : subtitleController.getPath() : videoPath,
                new SubtitleSelectorDialog.SubtitleSelectedListener() {
                    @Override
                    public void onSubtitleSelected(final String fileName) {
                        if (!isReleased) {
                            // isUserSelected false here makes onLoaded turn off the embedded
                            // track.
                            loadSubtitle(fileName, false, true, 0);
                        }
                    }
                }, this);
    }

    /**
     * Downloads a subtitle for the current video. It loads the result only if the same video is
     * still playing, and releases the downloader when finished.
     */
    public void downloadSubtitle() {
        if(subtitleDownloader == null) {
            subtitleDownloader = new SubtitleDownloader(activity);
        }
        subtitleDownloader.download(displayName, videoPath, displayName, new SubtitleDownloader.DownloadListener() {
            @Override
            public void onStart() {
                MessageHelper.showCenteredToast(R.string.subtitle_downloading);
            }

            @Override
            public void onDownloaded(String subPath, String videoName) {
                MessageHelper.showCenteredToast(R.string.subtitle_downloaded);
                // A download that finishes after a switch is not applied to the new video.
                if(TextUtils.equals(videoName, videoPath)) {
                    loadSubtitle(subPath, false, true, 0);
                }
                if(subtitleDownloader != null) {
                    subtitleDownloader.release();
                    subtitleDownloader = null;
                }
            }

            @Override
            public void onFailed() {
                MessageHelper.showCenteredToast(R.string.subtitle_download_failed);
                if(subtitleDownloader != null) {
                    subtitleDownloader.release();
                    subtitleDownloader = null;
                }
            }
        }, this);
    }

    /**
     * Shows the subtitle delay panel. The panel is built on first use, its field holds the delay
     * in seconds, and it closes 10 s after the last change.
     */
    public void showSubtitleAdjust(){
        if (subtitleController != null) {
            // Built once; later calls only refresh the text and show the panel.
            if (adjustLayout == null) {
                adjustLayout = layoutHelper.findView(R.id.adjust_subtitle_layout).getView();
                adjustEditText = (EditText) adjustLayout.findViewById(R.id.adjust_text);
                // Holding add/reduce repeatedly shifts the subtitle delay by 100 ms through the handler.
                OnTouchListener adjustTouchListener = new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!isReleased) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // The first step happens at once on press; message 7 repeats
                                    // every 100 ms until release removes it.
                                    handler.obtainMessage(7,
                                            v.getId() == R.id.adjust_add ? 100 : -100, 0).sendToTarget();
                                    v.setPressed(true);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_OUTSIDE:
                                    handler.removeMessages(7);
                                    v.setPressed(false);
                                    break;
                            }
                        }
                        // Consumes every event so the buttons never fire a separate click.
                        return true;
                    }
                };
                adjustLayout.findViewById(R.id.adjust_close).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSubtitleAdjust();
                    }
                });
                View add = adjustLayout.findViewById(R.id.adjust_add);
                View reduce = adjustLayout.findViewById(R.id.adjust_reduce);
                add.setOnTouchListener(adjustTouchListener);
                reduce.setOnTouchListener(adjustTouchListener);
                add.setLongClickable(true);
                reduce.setLongClickable(true);
                add.setClickable(true);
                reduce.setClickable(true);
                adjustEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!isReleased) {
                            if (subtitleController != null) {
                                // For example, "1.25" becomes a 1,250 ms delay; text that does not
                                // parse as a number is ignored.
                                float offset = CloseUtils.parseFloatOrDefault(adjustEditText.getText(), Float.NaN);
                                if (!Float.isNaN(offset)) {
                                    subtitleController.setDelay(Math.round(offset * 1000f));
                                }
                            }
                        }
                    }
                });
            }
            // Setting the text runs the watcher, which writes the same delay back, so field and
            // cursor stay equal.
            adjustEditText.setText(String.valueOf((float) subtitleController.getDelay() / 1000f));
            adjustLayout.setVisibility(View.VISIBLE);

            scheduleAdjustHide();
        }
    }


    /**
     * Restarts the 10 s close timer, but only while the panel is visible.
     */
    public void scheduleAdjustHide() {
        handler.removeMessages(6);
        if (adjustLayout != null && adjustLayout.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(6, 10000L);
        }
    }


    /**
     * Hides the panel and its keyboard; the first message-6 removal stops any pending close.
     */
    public void hideSubtitleAdjust() {
        handler.removeMessages(6);
        if (adjustLayout != null) {
            adjustLayout.setVisibility(View.GONE);
        }
        if(adjustEditText != null) {
            // The keyboard is hidden even if the field was not focused, which is harmless.
            InputMethodManager imm = (InputMethodManager)
                    adjustEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(adjustEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Turns subtitles off. An enabled embedded track takes precedence; otherwise the file subtitle
     * is disabled.
     */
    public void turnOffSubtitle() {
        subtitleTextView.setText(null);
        if (playbackController != null && playbackController.isEnabled()) {
            playbackController.setEnabled(false);
            videoView.deselectTrack(playbackController.getSelectedTrackIndex());
        } else if (subtitleController != null) {
            subtitleController.setEnabled(false);
        }
    }


    /**
     * Turns subtitles on. The embedded side is used when it was already enabled, or when no file
     * is loaded and tracks exist; otherwise the file subtitle is enabled.
     */
    public void turnOnSubtitle() {
        if (playbackController != null && (playbackController.isEnabled() || subtitleController == null && playbackController.hasTracks())) {
            playbackController.setEnabled(true);
            // removeCur false skips the "already selected" check.
            selectSubtitleTrack(playbackController.getFirstTrackIndex(), false);
        } else if (subtitleController != null) {
            subtitleController.setEnabled(true);
        }
    }


    /**
     * The personality panel is created once and shown inside the video container.
     */
    public void showPersonalityPanel() {
        if(personalityPanel == null) {
            personalityPanel = new SubtitlePersonalityPanel(subtitleStyle, this);
        }
        personalityPanel.show(activity, panelContainer, onClickListener);
    }

    /**
     * Switches between hardware (0) and software (1) decoding by releasing the player and
     * reopening the same position, then starting through message 5.
     */
    public void setPlayerMode(int mode) {
        if (decoderChoice != mode) {
            decoderChanged = true;
            decoderChoice = mode;
            // The position is read before release, since releaseCurrentVideo frees the player.
            int curPos = videoView.getCurrentPosition();
            releaseCurrentVideo();
            videoView.setUseSw(decoderChoice == 1);
            setSavedPosition(curPos);
            // prepareSource marks the source for reopening, so message 5 opens it at the restored
            // position.
            prepareSource();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Applies a speed in tenths, only when it differs from the current value.
     */
    public void setPlaybackSpeed(int val) {
        if (playbackSpeed != val) {
            playbackSpeed = val;
            // playbackSpeed holds the speed in tenths, so 15 plays at 1.5x.
            videoView.setSpeed((float) val / 10f);
        }
    }

    /**
     * Returns true when the panel was open and closed, which onBackPressed uses to consume back.
     */
    public boolean hidePersonalityPanel() {
        if (personalityPanel != null) {
            return personalityPanel.hide();
        }
        return false;
    }


    /**
     * Speed picker with a slider from 0.5× to 2.0×, four preset buttons and a label that follows
     * the thumb. Dismissal shows the controls again.
     */
    public void showSpeedPanel() {
        playerControls.hide();
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View speedView = inflater.inflate(R.layout.layout_speed, null);
        final PopupWindow popupWindow = new PopupWindow(speedView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                playerControls.show();
            }
        });
        Point screen = ScreenUtils.getScreenSize(context);
        // For example, a 1080 px shorter side with 16 dp at 48 px per side gives 1080 − 96 = 984
        // px.
        int panelWidth = Math.min(screen.x, screen.y) - (ScreenUtils.dpToPx(context, 16) << 1);
        final int thum_width = ScreenUtils.dpToPx(context, 40);
        final int padding = ScreenUtils.dpToPx(context, 24);
        // Usable track width between the side paddings.
        final float trackWWidth = (panelWidth - (padding << 1));
        // Gap between the four preset labels. For example, a track of 840 and a thumb of 120 give
        // round(280) − 120 = 160 px.
        int totalMargin = (Math.round(trackWWidth / 3) - thum_width);

        speedView.findViewById(R.id.speed_panel_layout).getLayoutParams().width = panelWidth;
        final View currentSpeedLayout = speedView.findViewById(R.id.current_speed_layout);
        final TextView textView = ((TextView) currentSpeedLayout.findViewById(R.id.current_speed));
        // The label sits over the seek bar thumb: it moves (playbackSpeed - 5) / 15 of the track
        // width, minus half a thumb, plus the side padding. With trackWWidth 840 px, thumb 120 px,
        // padding 72 px and playbackSpeed 10, that is round(280 - 60) + 72 = 292 px.
        currentSpeedLayout.setPadding(Math.round((playbackSpeed - 5) / 15f * trackWWidth - ((float) thum_width) / 2) + padding, 0, 0, 0);
        textView.setText(String.valueOf((float) playbackSpeed / 10));
        // A local variable that shadows the player's seek bar field within this method.
        final SeekBar seekBar = (SeekBar) speedView.findViewById(R.id.speed_seekBar);
        // Progress is playbackSpeed - 5. The buttons set 5, 10, 15 and 20, which is progress 0 to
        // 15, the same span the padding formula divides by.
        seekBar.setProgress(playbackSpeed - 5);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isReleased) {
                    // Only user drags change speed; preset buttons set speed themselves and then
                    // move the bar, which lands here with fromUser false.
                    if (fromUser) {
                        setPlaybackSpeed(progress + 5);
                    }
                    currentSpeedLayout.setPadding(Math.round((playbackSpeed - 5) / 15f * trackWWidth - ((float) thum_width) / 2) + padding, 0, 0, 0);
                    textView.setText(String.valueOf((float) playbackSpeed / 10));
                    speedText.setText(String.valueOf((float) playbackSpeed / 10) + "x");
                    // The toolbar speed text hides at 1.0× and shows otherwise.
                    speedText.setVisibility(playbackSpeed == 10 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        View speed_5 = speedView.findViewById(R.id.speed_5);
        View speed_10 = speedView.findViewById(R.id.speed_10);
        View speed_15 = speedView.findViewById(R.id.speed_15);
        View speed_20 = speedView.findViewById(R.id.speed_20);
        ((ViewGroup.MarginLayoutParams) speed_10.getLayoutParams()).leftMargin = totalMargin;
        ((ViewGroup.MarginLayoutParams) speed_15.getLayoutParams()).leftMargin = totalMargin;
        ((ViewGroup.MarginLayoutParams) speed_20.getLayoutParams()).leftMargin = totalMargin;
        // Tags carry the preset speed in tenths for the shared listener.
        speed_5.setTag(5);
        speed_10.setTag(10);
        speed_15.setTag(15);
        speed_20.setTag(20);
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isReleased) {
                    // The bar moves to the preset's progress (tag − 5), which updates the label
                    // through the listener.
                    setPlaybackSpeed((Integer) v.getTag());
                    seekBar.setProgress((Integer) v.getTag() - 5);
                }
            }
        };
        speed_5.setOnClickListener(onClickListener);
        speed_10.setOnClickListener(onClickListener);
        speed_15.setOnClickListener(onClickListener);
        speed_20.setOnClickListener(onClickListener);
        speedView.findViewById(R.id.panel_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isReleased) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Restored on the next setControlsVisible(true) because panelOpened is set.
        speedButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Steps through 0 → 1 → 2 → 3 → 0, updates the icon and text, and saves the mode.
     */
    public void cycleRepeatMode() {
        if (++repeatMode > 3) {
            repeatMode = 0;
        }
        updateRepeatIcon(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sKrMspmkr", repeatMode);
        editor.apply();
    }

    /**
     * Maps player info codes, including the MediaPlayer error constants and the values 299–305,
     * onto playState, overlays, hints and end-of-playback handling.
     */
    public void handlePlayerInfo(int info) {
        if (isReleased) {
            return;
        }
        switch (info) {
            case MediaPlayer.MEDIA_ERROR_IO:
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            // Error codes and 299 show the error panel; both branches use the same message.
            case 299:
                playState = 299;
                resetOverlays();
                if (isStreaming) {
                    showError(activity.getResources().getString(R.string.small_problem));
                } else {
                    showError(activity.getResources().getString(R.string.small_problem));
                }
                break;
            // Buffering shows the loading hint and restarts the speed poll for network sources.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            case 301:
                playState = 301;
                resetOverlays();
                // The message 8 retry and hint are sent only when isNetworkSource is set.
                if (isNetworkSource) {
                    showHint();
                    handler.obtainMessage(8).sendToTarget();
                }
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case 302:
            case 303:
            case 304:
                // A paused video stays 304 when these codes arrive, so the center play button
                // logic still sees it as paused.
                if (playState == 304) {
                    playState = 304;
                } else {
                    playState = 303;
                }
                // resetOverlays hides the loading hint and stops the speed poll when buffering
                // ends.
                resetOverlays();
                break;
            case 305:
                // Playback completed: finish, or move on within the play list by repeat mode.
                playState = 305;
                saveProgress(Long.MAX_VALUE);
                // Resets the resume position, so a replay of the same item starts from 0.
                savedPosition = 0;
                hideTopAndBottomOverlays();
                // While stopAtVideoEnd is set, completion always ends playback and stops the timer,
                // with no move to another item.
                if (stopAtVideoEnd) {
                    stopAtVideoEnd = false;
                    MyApplication.myApplication().setTimerRunning(false);
                    isPlaybackFinished = true;
                    activity.finishPlayback();
                    break;
                }
                // Without a play list, completion always finishes playback.
                if (playList != null) {
                    int mode = repeatMode;
                    // Mode 2 replays the same item; playIndex with false does not release the
                    // current video first.
                    if (mode == 2) {
                        // A replay that fails falls through to finishing playback.
                        if (playIndex(playListIndex, false)) {
                            break;
                        }
                    } else if ((mode != 0
                            || SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_())
                            .getBoolean("playNext", true)) && playNext(false)) {
                        break;
                    }
                }
                // Reached when no next item could start. The flag keeps pauseForDestroy from
                // saving over the completion record.
                isPlaybackFinished = true;
                activity.finishPlayback();
                break;
        }
    }


    private void showError(String message) {
        errorPanel.setVisibility(View.VISIBLE);
        statusText.setText(message);
    }

    /**
     * Clears the center button, the error panel, the loading hint, the speed text and the speed
     * poll.
     */
    public void resetOverlays() {
        centerPlayButton.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        hideHint();
        netSpeedText.setText(null);
        handler.removeMessages(8);
    }

    /**
     * Marks the hint wanted and shows it unless a gesture overlay has it suppressed.
     */
    private void showHint() {
        // Already wanted means nothing to do, so a repeated call is cheap.
        if (isHintVisible) {
            return;
        }
        isHintVisible = true;
        if (isHintSuppressed) {
            return;
        }
        hintView.setVisibility(View.VISIBLE);
    }

    private void hideHint() {
        if (isHintVisible) {
            isHintVisible = false;
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the hint while keeping isHintVisible, so allowHint can bring it back.
     */
    private void suppressHint() {
        isHintSuppressed = true;
        if (isHintVisible) hintView.setVisibility(View.GONE);
    }

    public void allowHint() {
        isHintSuppressed = false;
        if (isHintVisible) hintView.setVisibility(View.VISIBLE);
    }

    /**
     * Used after completion and at start to clear every overlay at once.
     */
    private void hideTopAndBottomOverlays() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        resetOverlays();
    }

    /**
     * Advances to the next orientation, shows its title, saves the index and keeps the controls
     * up.
     */
    public void cycleOrientation() {
        // Wraps by the array length. The pre-increment changes the field briefly, but
        // setOrientationIndex then stores the wrapped value used below.
        int index = ++orientationIndex % UiConstants.ROTATION_ORIENTATIONS.length;
        setOrientationIndex(index);
        MessageHelper.showToast(UiConstants.ROTATION_LOCKED_TITLES[orientationIndex]);
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).edit().putInt("xuWEdsJa", index).apply();
        resetHideTimer();
    }

    /**
     * Applies an orientation by index and updates the rotation icon and text. The index must be
     * valid for all three arrays.
     */
    public VideoPlayerController setOrientationIndex(int index) {
        orientationIndex = index;
        activity.setRequestedOrientation(UiConstants.ROTATION_ORIENTATIONS[index]);
        rotationButton.setImageResource(UiConstants.ROTATION_ICONS[index]);
        rotationText.setText(UiConstants.ROTATION_TITLES[index]);
        return this;
    }

    /**
     * Flips a semi-transparent black mask over the video and the button's background, optionally
     * with a toast.
     */
    public void toggleNightMode(boolean announce) {
        nightModeOn = !nightModeOn;
        if (nightModeMask == null) {
            nightModeMask = activity.findViewById(R.id.night_mode_mask);
        }
        if (nightModeOn) {
            nightModeMask.setBackgroundColor(0x80000000);
            nightModeButton.setBackgroundResource(R.drawable.bg_btn_green);
            if (announce) {
                MessageHelper.showToast(R.string.night_on);
            }
        } else {
            nightModeMask.setBackground(null);
            nightModeButton.setBackgroundResource(R.drawable.bg_btn_grey);
            if (announce) {
                MessageHelper.showToast(R.string.night_off);
            }
        }
    }

    /**
     * Mutes or unmutes the player only; the system volume and boost are untouched.
     */
    public void toggleMute() {
        isMuted = !isMuted;
        if (isMuted) {
            videoView.setVolume(0f);
            muteButton.setImageResource(R.drawable.ic_mute_on);
            MessageHelper.showToast(R.string.mute_on);
        } else {
            videoView.setVolume(1f);
            muteButton.setImageResource(R.drawable.ic_mute_off);
            MessageHelper.showToast(R.string.mute_off);
        }
    }

    /**
     * Moves the night mode, timer and speed groups between the display container and the toolbar
     * according to their state, then tells the tools bar how many items sit inside.
     */
    private void updateToolbarLayout() {
        // Base items counted always. Night mode, a running timer and a changed speed add one each;
        // for example, all three give 5.
        int toolCount = 2;
        if (nightModeOn) {
            toolCount = 3;
            // The parent check keeps a view from being added twice, which would throw.
            if (nightModeContainer.getParent() != toolbarContainer) {
                displayContainer.removeView(nightModeContainer);
                toolbarContainer.addView(nightModeContainer);
            }
        } else if (nightModeContainer.getParent() != displayContainer) {
            toolbarContainer.removeView(nightModeContainer);
            displayContainer.addView(nightModeContainer);
        }

        boolean show = MyApplication.myApplication().getTimerRunning();
        if (show) {
            // A running timer with an idle countdown is the end-of-video mode, so the flag is set
            // again.
            if (MyApplication.myApplication().isCountDownIdle()) {
                stopAtVideoEnd = true;
            }
            timerButton.setVisibility(View.GONE);
            remainingTimeLabel.setVisibility(View.VISIBLE);
            if (remainingTimeGroup.getParent() != toolbarContainer) {
                displayContainer.removeView(remainingTimeGroup);
                toolbarContainer.addView(remainingTimeGroup);
            }
            toolCount++;
        } else {
            timerButton.setVisibility(View.VISIBLE);
            remainingTimeLabel.setVisibility(View.GONE);
            if (remainingTimeGroup.getParent() != displayContainer) {
                toolbarContainer.removeView(remainingTimeGroup);
                displayContainer.addView(remainingTimeGroup);
            }
        }
        // 10 is the default playbackSpeed; any other value moves the optional group into the
        // toolbar.
        if (playbackSpeed != 10) {
            if (speedContainer.getParent() != toolbarContainer) {
                displayContainer.removeView(speedContainer);
                toolbarContainer.addView(speedContainer);
            }
            toolCount++;
        } else {
            if (speedContainer.getParent() != displayContainer) {
                toolbarContainer.removeView(speedContainer);
                displayContainer.addView(speedContainer);
            }
        }
        // Multi-window hides rotation, so both the maximum and the count drop by one.
        int maxTools = 7;
        if (activity.isInMultiWindowMode()) {
            maxTools = 6;
            toolCount--;
            rotationContainer.setVisibility(View.GONE);
        }
        toolsBar.setToolCounts(maxTools, toolCount);
        toolsBar.refresh();
    }

    /**
     * Opens the play list, docked at the bottom in portrait and at the right otherwise, then
     * creates the adapter on first use, scrolls to the current item and may show the repeat guide.
     */
    public void showPlaylist(boolean animated) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playListContainer.getLayoutParams();
        if (portraitLayout) {
            // Below M the docking rules are always rewritten; from M on, only when the panel is
            // not already docked on that side. portraitLayout docks it at the bottom, otherwise at
            // the right.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) == RelativeLayout.TRUE)) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.height = largePanelSize;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) == RelativeLayout.TRUE)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.width = smallPanelSize;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The opening work runs only when the panel was hidden, so calling it while open only
        // re-docks the panel.
        if (playListContainer.getVisibility() != View.VISIBLE) {
            playListContainer.clearAnimation();
            if (animated) {
                playListContainer.setAnimation(AnimationUtils.loadAnimation(activity, portraitLayout ? R.anim.bottom_in : R.anim.right_in));
            }
            if (playListContainer.getVisibility() != View.VISIBLE) {
                playListContainer.setVisibility(View.VISIBLE);
                refreshPlaylist();
            }
            // The layout manager and adapter are created once, the first time the list opens.
            if (playListView.getLayoutManager() == null) {
                playListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                playListView.setAdapter(new PlayListAdapter());
            }
            // Copied so the scroll uses the index at open time, after the list has laid out.
            final int index = playListIndex;
            if (index >= 0) {
                playListContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        playListView.smoothScrollToPosition(index);
                    }
                });
            }
            updateRepeatIcon(false);
            if (showRepeatGuide) {
                // Shows the repeat-mode guide once, pointing at the repeat button
                repeatModeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again after the 500 ms delay, since the panel may have closed or
                        // the activity may be finishing.
                        if (showRepeatGuide && activity != null
                                && !activity.isFinishing()
                                && playListContainer.getVisibility() == View.VISIBLE) {
                            View view = LayoutInflater.from(activity).inflate(R.layout.layout_guide_repeat, null, false);
                            guidePopup = new PopupWindow(view, ScreenUtils.dpToPx(activity, 250.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            showRepeatGuide = false;
                            if (portraitLayout) {
                                ImageView arrow = view.findViewById(R.id.arrow_down);
                                arrow.setImageResource(R.drawable.ic_triangle);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                    view.getMeasuredHeight();
                                    repeatModeButton.getHeight();
                                }
                            } else {
                                ImageView arrow = view.findViewById(R.id.arrow_up);
                                arrow.setImageResource(R.drawable.ic_triangle_up);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ScreenUtils.dpToPx(MyApplication.getApplicationContext_(), 10.0F);
                                }
                            }
                            guidePopup.setBackgroundDrawable(new ColorDrawable());
                            // Anchored below the repeat button with no offset.
                            guidePopup.showAsDropDown(repeatModeButton, 0, 0);
                        }
                    }
                }, 500L);
            }
        }
    }

    /**
     * Sets the repeat icon and text for repeatMode, and logs the mode only when the user changed
     * it.
     */
    private void updateRepeatIcon(boolean logEvent) {
        switch (repeatMode) {
            case 0:
                repeatModeButton.setImageResource(R.drawable.ic_repeat_order);
                repeatModeText.setText(R.string.repeat_order);
                if (logEvent) {
                    LogEvents.logTypedEvent("PlayPage", "RepeatMode/Order");
                }
                break;
            case 1:
                repeatModeButton.setImageResource(R.drawable.ic_repeat_shuffle);
                repeatModeText.setText(R.string.repeat_shuffle);
                if (logEvent) {
                    LogEvents.logTypedEvent("PlayPage", "RepeatMode/Shuffle");
                }
                break;
            case 2:
                repeatModeButton.setImageResource(R.drawable.ic_repeat_repeat);
                repeatModeText.setText(R.string.repeat_repeat);
                if (logEvent) {
                    LogEvents.logTypedEvent("PlayPage", "RepeatMode/Repeat");
                }
                break;
            case 3:
                repeatModeButton.setImageResource(R.drawable.ic_repeat_loop);
                repeatModeText.setText(R.string.repeat_loop);
                if (logEvent) {
                    LogEvents.logTypedEvent("PlayPage", "RepeatMode/Loop");
                }
                break;
        }
    }

    /**
     * Rebinds rows only while the panel is visible and an adapter exists.
     */
    private void refreshPlaylist() {
        if (playListContainer.getVisibility() == View.VISIBLE && playListView.getAdapter() != null) {
            playListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Closes the play list if it is open and returns whether it was; closing restarts the
     * auto-hide timer.
     */
    public boolean hidePlaylist(boolean animated) {
        boolean changed = false;
        if (playListContainer.getVisibility() != View.GONE) {
            playListContainer.clearAnimation();
            if (animated) {
                playListContainer.setAnimation(AnimationUtils.loadAnimation(activity, portraitLayout ? R.anim.bottom_out : R.anim.right_out));
            }
            playListContainer.setVisibility(View.GONE);
            changed = true;
        }
        if (!changed) {
            return false;
        }
        resetHideTimer();
        return true;
    }

    /**
     * Ends a touch or hold gesture. It applies any queued seek, closes the gesture seek preview,
     * forgets the adjust start values and hides overlays after 500 ms. The argument is not used.
     */
    public void endGesture(boolean visible) {
        // A hold on the ±10 s buttons keeps its bar until release, since it sets isFastSeeking.
        boolean shouldHideBar = !isFastSeeking && seekPreviewEnabled;
        volumeStart = -1;
        brightnessStart = -1.0F;
        // The seek runs through message 3, so queued seeks are applied in one place.
        if (pendingSeekPosition >= 0) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
        if (shouldHideBar) {
            isSeeking = false;
            hideControlBar();
            hideSeekThumb();
            resetHideTimer();
        }

        // The short delay leaves the final value visible briefly; message 4 also resets the
        // fast-seek counters.
        handler.removeMessages(MSG_HIDE_VOLUME);
        handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 500L);
    }

    /**
     * Refreshes the seek bar, buffer bar and time texts from the player and returns the position.
     * The bar is left alone while the user is seeking.
     */
    public long updateProgress() {
        long currentPos = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (!isSeeking && seekBar != null) {
            if (duration > 0) {
                // For example, 30,000 of 120,000 ms gives 250 on the 0–1000 bar; a duration of 0
                // is skipped to avoid dividing by zero.
                seekBar.setProgress((int) (currentPos * 1000L / duration));
            }
            if (isNetworkSource) {
                // Buffer percent times 10 matches the bar's 0–1000 scale.
                seekBar.setSecondaryProgress(videoView.getBufferPercentage() * 10);
            }
        }
        currentTimeText.setText(formatTime(currentPos));
        durationText.setText(formatTime(duration));
        if (stopAtVideoEnd) {
            long endTime = duration - currentPos;
            remainingTimeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d", endTime / 60000L, (endTime / 1000L) % 60L));
        }
        return currentPos;
    }

    /**
     * For example, 3,725,000 ms gives "01:02:05" and 65,000 gives "01:05"; hours are not wrapped.
     */
    public String formatTime(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    /**
     * Play icons while stopped. Streams get a stop icon and keep the center icon as it was.
     */
    public void updatePlayPauseIcon() {
        if (!videoView.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_play);
            centerPlayButton.setImageResource(R.mipmap.simple_player_center_play);
        } else if (isStreaming) {
            playPauseButton.setImageResource(R.mipmap.simple_player_stop_white_24dp);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause);
            centerPlayButton.setImageResource(R.mipmap.simple_player_center_pause);
        }
    }

    /**
     * Shows the label for each of the six indices 0–5 in normal-size text.
     */
    private void updateAspectRatioLabel() {
        switch (aspectModeIndex) {
            case 0:
                showOverlayResId(false, R.string.ratio_fit);
                break;
            case 1:
                showOverlayResId(false, R.string.ratio_fill);
                break;
            case 2:
                showOverlayResId(false, R.string.ratio_original);
                break;
            case 3:
                showOverlayResId(false, R.string.ratio_stretch);
                break;
            case 4:
                showOverlayText(false, "16:9");
                break;
            case 5:
                showOverlayText(false, "4:3");
                break;
        }
    }

    // Volume may be boosted up to twice the device maximum
    public void adjustVolume(float progress) {
        // Right-side vertical swipe. progress is the swipe distance from the gesture start as a
        // fraction of the view height, added to a start level captured once per gesture.
        int targetVolume;
        // The start volume is captured once per gesture and held until endGesture resets
        // volumeStart to -1. At max volume with a boost, the start includes the boost; when
        // muted it starts from 0.
        if (volumeStart == -1) {
            int currentVol = currentVolume;
            boolean isBoosted = (boostLevel > 0 && currentVol == maxVolume);
            volumeStart = isBoosted ? (currentVol + boostLevel) : currentVol;
            if (isMuted) {
                volumeStart = 0;
            }
            if (volumeStart < 0) {
                volumeStart = 0;
            }
        }
        // Level before this step, used below to log only the first crossing into the boost range.
        int previousVolume = currentVolume + boostLevel;
        // For example, maxVolume 15 and a fraction of 0.4 give +6; from a start of 10 that is 16,
        // which is system 15 plus boost 1.
        int delta = (int) ((maxVolume) * progress);
        int newVolume = volumeStart + delta;
        if (newVolume > (maxVolume << 1)) {
            targetVolume = (maxVolume << 1);
        } else {
            targetVolume = (newVolume < 0) ? 0 : newVolume;
        }
        // A zero delta does not write the volume but still refreshes the overlay.
        if (delta != 0) {
            setVolumeLevel(targetVolume);
        }
        updateVolumeDisplay(targetVolume);
        // Once a volume drag starts, a second finger cannot start a pinch zoom.
        touchListener.scaleDisabled = true;
        if (targetVolume > maxVolume) {
            if (targetVolume > previousVolume
                    && previousVolume <= maxVolume) {
                LogEvents.logEvent("PlayPage", "Volume/Boost");
            }
        }
    }

    /**
     * For example, half the swipe scale (0.5) seeks 11,000 ms.
     */
    public void seekByFraction(float fraction) {
        seekByDelta((long) (fraction * 22000.0F));
    }

    /**
     * Queues a seek of delta ms from a base position, clamped to the video, and shows either the
     * preview bar or the central seek overlay. The seek itself runs later through message 3.
     */
    private void seekByDelta(long delta) {

        int currentPos;
        // Held buttons measure from one cached base; swipes measure from the live position each
        // time.
        if (!isFastSeeking) {
            currentPos = videoView.getCurrentPosition();
        } else {
            if (cachedPosition > 0) {
                currentPos = cachedPosition;
            } else {
                currentPos = videoView.getCurrentPosition();
                cachedPosition = currentPos;
            }
        }
        long duration = videoView.getDuration();
        boolean shouldShowSeekBar = (!isFastSeeking && seekPreviewEnabled);
        // For example, a position of 5,000 with delta −10,000 gives 0, and delta becomes −5,000 so
        // the overlay shows the real jump.
        pendingSeekPosition = currentPos + delta;
        if (pendingSeekPosition > duration) {
            pendingSeekPosition = duration;
            delta = duration - currentPos;
        } else if (pendingSeekPosition <= 0) {
            pendingSeekPosition = 0;
            delta = -currentPos;
        }
        // The preview needs a known duration, so a video of unknown length falls back to the
        // central overlay.
        shouldShowSeekBar = shouldShowSeekBar && duration > 0;
        // Moves under half a second are dropped, so endGesture will not send message 3 for
        // them.
        if (Math.abs(delta) < 500) {
            pendingSeekPosition = -1;
        }
        // The delta is cast to int before dividing. For example, 1,500 ms gives 1 second, and
        // anything under 1 s leaves the display unchanged.
        int deltaSeconds = (int) delta / 1000;
        if (deltaSeconds != 0) {
            if (shouldShowSeekBar) {
                // The first shown step sets isSeeking, which stops auto-hide and progress ticks
                // from fighting the preview, and brings up the seek-only bar if needed.
                if (!isSeeking) {
                    isSeeking = true;
                    cancelHide();
                    if (!controlsVisible) showControlBar();
                }
                // For example, 60,000 of 120,000 ms is progress 500.
                int progressInTicks = (int) (pendingSeekPosition * seekBar.getMax() / duration);
                seekBar.setProgress(progressInTicks);
                showSeekThumb(progressInTicks, (int) pendingSeekPosition, controlsVisible);
            } else {
                // The central overlay hides the loading hint and shows the jump and the target
                // time.
                gestureSeekBox.setVisibility(View.VISIBLE);
                suppressHint();
                boolean isPositive = deltaSeconds > 0;
                String signSymbol = isPositive ? "+" : "-";
                fastForwardText.setText(String.format(Locale.ENGLISH, "[%s%s]", signSymbol, formatTime(Math.abs(deltaSeconds * 1000))));
                fastForwardAllText.setText(formatTime(pendingSeekPosition));
            }
            // A visible seek stops a second finger from starting a pinch zoom in this gesture.
            touchListener.scaleDisabled = true;
        }
    }

    /**
     * One hold step. The first press moves ±10 s at once, then after 500 ms it repeats every 100
     * ms with a growing multiplier until the touch listener removes message 11.
     */
    public void startSeekRepeat(int direction, int multiplier) {
        // A multiplier above 1 clears cachedPosition, so each step re-reads the live position. For
        // example, holding forward queues +10 s, then +20 s, +30 s and so on from now.
        if (multiplier > 1) {
            seekBaseCount = 0;
            cachedPosition = 0;
        } else {
            // With multiplier 1, seekBaseCount from an earlier step replaces it and is then
            // incremented.
            int count = seekBaseCount;
            if (count > 0) {
                multiplier = count;
            }
            seekBaseCount = count + 1;
        }

        seekByDelta(direction * multiplier);
        // The next step carries multiplier + 1; the first wait is 500 ms and later ones are 100
        // ms.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SEEK_STEP_FAST, direction, multiplier + 1),
                multiplier == 1 ? 500L : 100L);
    }

    /**
     * Left-side vertical swipe. It adds the swipe fraction to a brightness captured once per
     * gesture, clamped to 0.01–1, and shows the value as a percent.
     */
    public void adjustBrightness(float progress) {
        if (brightnessStart < 0) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            brightnessStart = lp.screenBrightness;
            // A value of 0 or below (such as the window's "use system" default) starts from 0.5.
            if (brightnessStart <= 0.0f) {
                brightnessStart = 0.5f;
            } else if (brightnessStart < 0.01f) {
                brightnessStart = 0.01f;
            }
        }
        brightnessBox.setVisibility(View.VISIBLE);
        brightnessIndicator.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // For example, a start of 0.5 plus 0.3 gives 0.8, shown as "80%".
        layoutParams.screenBrightness = brightnessStart + progress;
        if (layoutParams.screenBrightness > 1.0f) {
            layoutParams.screenBrightness = 1.0f;
        } else if (layoutParams.screenBrightness < 0.01f) {
            layoutParams.screenBrightness = 0.01f;
        }
        brightnessText.setText((int) (layoutParams.screenBrightness * 100) + "%");
        brightnessProgress.setSecondaryProgress((int) (layoutParams.screenBrightness * 100));
        activity.getWindow().setAttributes(layoutParams);
        // A brightness drag, like the volume drag, blocks a pinch zoom for the rest of the
        // gesture.
        touchListener.scaleDisabled = true;
    }

    public VideoPlayerController setFullscreen(boolean fullscreen) {
        return this;
    }

    /**
     * Pinch zoom that scales the whole video view between 0.25× and 8×. The percent overlay
     * updates only when the rounded percent changes.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        public ScaleGestureDetector detector;
        private float scaleFactor;
        private int scalePercent;

        private ScaleListener() {
            scaleFactor = 1f;
            scalePercent = 100;
            detector = new ScaleGestureDetector(videoView.getContext(), this);
            // Quick scale is turned off so a double tap followed by a drag does not zoom; double
            // tap toggles play instead.
            if (Build.VERSION.SDK_INT >= 19) {
                detector.setQuickScaleEnabled(false);
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false while isLocked is set stops the pinch from starting, so
            // the zoom stays as it was.
            return !isLocked;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is cumulative across pinches until resetZoom.
            scaleFactor *= detector.getScaleFactor();
            if (scaleFactor > 8.0f) {
                scaleFactor = 8.0f;
            } else if (scaleFactor < 0.25f) {
                scaleFactor = 0.25f;
            }
            // For example, a factor of 1.234 shows "123%" in large text; further changes that
            // round to 123 do nothing.
            int percent = toPercent(scaleFactor);
            if (scalePercent != percent) {
                scalePercent = percent;
                videoView.setScaleX(scaleFactor);
                videoView.setScaleY(scaleFactor);
                showOverlayText(true, percent + "%");
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

        /**
         * Resets the factor. The view is touched only when it was actually zoomed.
         */
        public void resetZoom() {
            scaleFactor = 1f;
            if (scalePercent != 100) {
                scalePercent = 100;
                videoView.setScaleX(scaleFactor);
                videoView.setScaleY(scaleFactor);
            }
        }

        private int toPercent(float scaleFactor) {
            return Math.round(scaleFactor * 100);
        }
    }

    /**
     * Auto-hide task posted by resetHideTimer 3 s after the last interaction. It hides the
     * controls only while playing, not seeking, and with the play list closed.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (!isReleased && !isSeeking &&videoView.isPlaying() &&  playListContainer.getVisibility() != View.VISIBLE) {
                playerControls.hide();
            }
        }
    };

    /**
     * Plays the next entry. Shuffle asks the helper for the neighbour; loop and repeat wrap past
     * the end. It returns false when there is no list or no playable entry.
     */
    public boolean playNext(boolean manualSwitch) {
        if (playList == null) {
            return false;
        }
        int newIndex = repeatMode == 1
                ? findAdjacentIndex(playListIndex, 1)
                : playListIndex + 1;
        // For example, with 5 entries and index 4, modes 2 and 3 wrap to 0, while mode 0 gets 5
        // and fails.
        if (newIndex >= playList.size() && (repeatMode == 3 || repeatMode == 2)) {
            newIndex = 0;
        }
        if (playIndex(newIndex, manualSwitch)) {
            return true;
        }
        return false;
    }

    /**
     * Same as playNext going backward; loop and repeat wrap from before the first entry to the
     * last.
     */
    public boolean playPrevious(boolean manualSwitch) {
        if (playList == null) {
            return false;
        }
        int newIndex = repeatMode == 1
                ? findAdjacentIndex(playListIndex, -1)
                : playListIndex - 1;
        if (newIndex < 0 && (repeatMode == 3 || repeatMode == 2)) {
            newIndex = playList.size() - 1;
        }
        if (playIndex(newIndex, manualSwitch)) {
            return true;
        }
        return false;
    }

    /**
     * Shuffle neighbour lookup; an empty or null list gives 0.
     */
    private int findAdjacentIndex(int currentIndex, int direction) {
        if (playList == null || playList.isEmpty()) {
            return 0;
        }
        return MediaStoreHelper.getAdjacentIndex(playList, currentIndex, direction);
    }

    /**
     * Starts the entry at index if it exists and has a path. The isNext argument decides whether
     * the current video is released and saved first.
     */
    private boolean playIndex(int index, boolean isNext) {
        if (index < 0 || index >= playList.size()) {
            return false;
        }
        VideoPlayListBean item = playList.get(index);
        if (item == null || item.path == null) {
            return false;
        }
        // releaseCurrentVideo runs only for a manual switch, not when playback advances by itself.
        if (isNext) {
            releaseCurrentVideo();
        }
        // The index is set before playItem, so saveProgress and the list highlight refer to the
        // new entry.
        playListIndex = index;
        refreshPlaylist();
        if (subtitleMenuPopup != null) {
            subtitleMenuPopup.dismiss();
            subtitleMenuPopup = null;
        }
        // Dismissing the subtitle menu above keeps it from acting on the old video.
        playItem(item);
        return true;
    }

    /**
     * Loads an entry: title, ids and resume info, then playVideo, zoom and aspect reset. It
     * resumes at the saved position with a start-over snackbar when allowed, and finally posts
     * message 5 to start.
     */
    public void playItem(VideoPlayListBean bean) {
        setTitle(bean.title);
        // With isInitialized set, mimeType is passed to setSubTitle.
        if (isInitialized) {
            setSubTitle(bean.mimeType);
        }
        setSourceId(bean.sourceId);
        setResumeInfo(bean.extraInfo);
        playVideo(bean.path);
        scaleListener.resetZoom();
        aspectModeIndex = videoView.getAspectMode();
        scaleTypeButton.setImageResource(UiConstants.RATIO_ICONS[aspectModeIndex]);
        final String path = bean.path;
        boolean resuming = SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_()).getBoolean("playResume", true);
        // Resume needs a position above 0 and more than 100 ms before the end. For example, 59,950
        // of 60,000 starts over, since 59,950 is not below 59,900.
        if (resuming && bean.position > 0L && bean.position < bean.duration - 100L) {
            setSavedPosition((int) bean.position);
            MessageHelper.showSnackbarWithAction(getRootView(), R.string.resume_auto,
                    activity.getString(R.string.start_over), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isReleased) {
                                onPathReset(path);
                            }
                        }
                    });
        } else {
            savedPosition = 0;
        }
        // Starting through the handler lets the caller finish its own work first.
        handler.sendEmptyMessage(5);
    }


    /**
     * Restarts the 3 s auto-hide; nothing is scheduled after release.
     */
    public void resetHideTimer() {
        if (!isReleased) {
            cancelHide();
            handler.postDelayed(hideControlsTask, 3000L);
        }
    }

    public void cancelHide() {
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * Shows centerToast in 70 sp for zoom percents or 39 sp for labels, and fades it out 1 s after
     * the last call.
     */
    public void showOverlayText(boolean largeText, String text) {
        centerToast.setTextSize(TypedValue.COMPLEX_UNIT_SP,largeText ? 70 : 39);
        centerToast.setText(text);
        centerToast.clearAnimation();
        centerToast.setVisibility(View.VISIBLE);
        // Removing the pending fade first means rapid updates keep the text up.
        handler.removeCallbacks(fadeOutRunnable);
        handler.postDelayed(fadeOutRunnable, 1000);
    }

    private void showOverlayResId(boolean largeText, int textResId) {
        showOverlayText(largeText, context.getString(textResId));
    }

    /**
     * Fades centerToast out over 500 ms and then hides it.
     */
    private Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(500);
            centerToast.setAnimation(alphaAnimation);
            centerToast.setVisibility(View.GONE);
        }
    };


    /**
     * This pauses playback when the video is playing and reports whether it was
     * playing. Callers use true as "was playing and is now paused", and false as "was already
     * paused".
     */
    @Override
    public boolean pauseIfPlaying() {
        if (!videoView.isPlaying()) {
            return false;
        }
        pausePlayback(true);
        return true;
    }

    /**
     * Starts playback only if it is not already playing. With flag 2 it then seeks to
     * savedPosition.
     */
    @Override
    public void resumePlayback(int actionType) {
        if (!videoView.isPlaying()) {
            startPlayback();
            if (AppUtils.hasFlag(actionType, 2)) {
                videoView.seekTo(savedPosition);
            }
        }
    }

    /**
     * Text handed to the feedback dialog: name and size for a file, otherwise display name and
     * path, then duration and each track's inline info numbered from 0.
     */
    @Override
    public String getText() {
        // With no video loaded, the literal text "null" is returned.
        if (videoPath == null) {
            return "null";
        }
        File file = new File(videoPath);
        StringBuilder builder = new StringBuilder();
        builder.append("name:");
        if (file.exists()) {
            builder.append(file.getName());
            builder.append(",size:");
            builder.append(String.valueOf(file.length()));
        } else {
            builder.append(displayName);
            builder.append(",url:");
            builder.append(videoPath);
        }
        builder.append(",duration:");
        builder.append(String.valueOf(getDuration()));
        ITrackInfo[] info = videoView.getTrackInfo();
        if (info != null) {
            for (int i = 0, n = info.length; i < n; ++i) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append("#");
                builder.append(String.valueOf(i));
                builder.append(":");
                ITrackInfo ti = info[i];
                if (ti != null) {
                    builder.append(ti.getInfoInline());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Properties dialog with name, length, format and one row per stream, numbered from 1.
     * Playback pauses while it is open and resumes on dismiss if it was playing.
     */
    public void showProperties() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View propView = LayoutInflater.from(activity).inflate(R.layout.layout_property, null, false);
        ((TextView) propView.findViewById(R.id.value_name)).setText(displayName);
        propView.findViewById(R.id.size_layout).setVisibility(View.GONE);
        propView.findViewById(R.id.date_layout).setVisibility(View.GONE);
        ((TextView) propView.findViewById(R.id.value_length)).setText(CloseUtils.formatDuration(getDuration()));
        // A name without an extension hides the format row.
        String fileExtension = IoUtils.getFileExtension(displayName);
        if (fileExtension == null) {
            propView.findViewById(R.id.format_layout).setVisibility(View.GONE);
        } else {
            ((TextView) propView.findViewById(R.id.value_format)).setText(fileExtension);
        }
        propView.findViewById(R.id.resolution_layout).setVisibility(View.GONE);
        ITrackInfo[] allTrackInfo = videoView.getTrackInfo();
        if (allTrackInfo != null) {
            TableLayout layout = (TableLayout) propView.findViewById(R.id.property_layout);
            int offset = 0;
            for (ITrackInfo info : allTrackInfo) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.item_property, layout, false);
                ((TextView) itemView.findViewById(R.id.value)).setText(info.getInfoInline());
                ((TextView) itemView.findViewById(R.id.key)).setText(String.format(Locale.ENGLISH, "Stream #%d", ++offset));
                layout.addView(itemView);
            }
        }
        final boolean wasSeekable = pauseIfPlaying();
        new AlertDialog.Builder(activity).setTitle(R.string.properties)
                .setView(propView)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isReleased && wasSeekable) {
                            resumePlayback(0);
                        }
                    }
                })
                .show();
    }

    /**
     * Session pause request. It pauses only if playing, tells the activity, and shows the controls
     * unless locked.
     */
    @Override
    public void onPauseRequested() {
        if (pauseIfPlaying()) {
            activity.setPlayState(false);
            activity.onPlayPaused();
            activity.updatePausedUi();
            if (!isLocked) {
                setControlsVisible(false);
            }
        }
    }

    /**
     * Session play/pause toggle. It pauses and shows the controls like onPauseRequested, or
     * resumes and restarts auto-hide.
     */
    @Override
    public void onSingleTap() {
        if (pauseIfPlaying()) {
            activity.setPlayState(false);
            activity.onPlayPaused();
            activity.updatePausedUi();
            if (!isLocked) {
                setControlsVisible(false);
            }
            return;
        }
        resumePlayback(0);
        resetHideTimer();
    }

    @Override
    public void onPlayRequested() {
        resumePlayback(0);
        resetHideTimer();
    }

    /**
     * Handled like a pause request, so unplugging headphones pauses a playing video.
     */
    @Override
    public void onAudioBecomingNoisy() {
        if (pauseIfPlaying()) {
            activity.setPlayState(false);
            activity.onPlayPaused();
            activity.updatePausedUi();
            if (!isLocked) {
                setControlsVisible(false);
            }
        }
    }

    /**
     * Next from the session; a toast explains when there is no next item.
     */
    @Override
    public void onNext() {
        if (!playNext(true)) {
            MessageHelper.showToast(R.string.no_next_video);
        }
    }

    @Override
    public void onPrevious() {
        if (!playPrevious(true)) {
            MessageHelper.showToast(R.string.no_previous_video);
        }
    }

    /**
     * Reads taps and scrolls on the video area. The first scroll event fixes the axis and side for
     * the rest of the gesture: right-side vertical is volume, left-side vertical is brightness,
     * and horizontal seeks.
     */
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll;
        private boolean rightSide;
        private boolean horizontalScroll;
        private boolean scrolled;

        /**
         * Each new press resets the per-gesture decision.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            this.firstScroll = true;
            this.scrolled = false;
            return super.onDown(e);
        }

        /**
         * Double tap toggles play and pause, except while locked.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isLocked) {
                return super.onDoubleTap(e);
            }
            if (pauseIfPlaying()) {
                activity.setPlayState(false);
                activity.onPlayPaused();
                activity.updatePausedUi();
            } else {
                activity.setPlayState(true);
                activity.onPlayStarted();

                activity.updatePlayingUi();
                resumePlayback(0);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isReleased) {
                return false;
            }
            if (isLocked) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            // Distances are measured from the gesture start, not per event, so adjustVolume and
            // adjustBrightness get totals to add to their captured start values.
            float screenMiddle = e1.getX();
            float verticalChange = e1.getY() - e2.getY();
            float horizontalChange = screenMiddle - e2.getX();
            if (firstScroll) {
                // The axis is the larger component of the first scroll step.
                horizontalScroll =(Math.abs(distanceX) >= Math.abs(distanceY));
                // The side is taken from where the finger went down, split at half the screen
                // width.
                rightSide = screenMiddle > context.getResources().getDisplayMetrics().widthPixels * 0.5f;
                if (rightSide) {
                    syncVolumeFromSystem();
                }
                firstScroll = false;
            }
            if (!horizontalScroll) {
                float fraction = verticalChange / videoView.getHeight();
                if (rightSide) {
                    adjustVolume(fraction);
                    if (!scrolled) scrolled = true;
                } else {
                    adjustBrightness(fraction);
                    if (!scrolled) scrolled = true;
                }
            } else if (!isStreaming) {
                // The sign is flipped so a swipe to the right gives a positive, forward seek.
                // Streams ignore horizontal swipes.
                float seekFraction = SeekCalculator.calculateSeek(MyApplication.getApplicationContext_(), -horizontalChange, portraitLayout);
                seekByFraction(seekFraction);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isReleased) {
                return false;
            }
            // A single tap first closes an open play list; the tap is then consumed.
            return hidePlaylist(true);
        }

        /**
         * A confirmed single tap toggles the overlay; while locked it shows the locked variant.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isReleased) {
                return false;
            }
            if (playerControls.isVisible()) {
                playerControls.hide();
            } else {
                playerControls.showInternal(isLocked);
            }
            return true;
        }
    }

    /**
     * Binds play list rows from the shared playList. It highlights the row whose path matches the
     * playing video and plays an entry on click.
     */
    private class PlayListAdapter extends RecyclerView.Adapter<PlayListViewHolder> implements View.OnClickListener {

        private int selectedColor;
        private int normalColor;

        private PlayListAdapter() {
            selectedColor = MyApplication.getApplicationContext_().getResources().getColor(R.color.colorAccent);
            // Unselected titles use white at partial alpha.
            normalColor = 0x80FFFFFF;
        }

        @Override
        public PlayListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlayListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.play_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PlayListViewHolder holder, int position) {
            VideoPlayListBean bean = playList.get(position);
            String videoPath = bean == null ? null : bean.path;
            final String title = bean == null ? null : bean.title;
            // Matching by path, not index, keeps the highlight right even if the list holds the
            // same file twice.
            boolean matched = TextUtils.equals(videoPath, VideoPlayerController.this.videoPath);
            holder.titleView.setText(title);
            holder.titleView.setTextColor(matched ? selectedColor : normalColor);
            String duration = bean == null ? null : CloseUtils.formatDuration(bean.duration);
            holder.durationView.setText(duration);
            holder.itemView.setBackgroundResource(matched ? R.drawable.play_list_black_selector : R.drawable.btn_black_selector);
            // Thumbnails come from the video itself, decoded by VideoThumbnailDecoder with the
            // entry's duration.
            Glide.with(activity)
                    .load(bean == null ? "" : bean.path)
                    .asBitmap()
                    .centerCrop()
                    .decoder(new VideoThumbnailDecoder(bean == null ? "" : bean.path, context, bean == null ? 0L : bean.duration))
                    .into(holder.thumbView);
            // The position tag is read back in onClick to find the entry.
            holder.itemView.setTag(Integer.valueOf(position));
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return playList == null ? 0 : playList.size();
        }

        @Override
        public void onClick(View v) {
            if (activity.isFinishing()) {
                return;
            }
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                LogEvents.logTypedEvent("PlayPage", "PlayList/Play");
                int index = ((Integer) tag).intValue();
                VideoPlayListBean bean = playList.get(index);
                if (bean == null || bean.path == null) {
                    return;
                }
                // The current video is saved and released before the index moves, so progress goes
                // to the old entry.
                releaseCurrentVideo();
                playListIndex = index;
                playItem(bean);
                hidePlaylist(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the title, duration and thumbnail views of one play list row.
     */
    private class PlayListViewHolder extends RecyclerView.ViewHolder {

        public final TextView durationView;
        public final TextView titleView;
        public final ImageView thumbView;

        public PlayListViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.play_list_title);
            this.thumbView = (ImageView) itemView.findViewById(butterknife.R.id.icon);
            this.durationView = (TextView) itemView.findViewById(R.id.duration);
        }
    }

    /**
     * Entry point for touches on the video area. Pinch zoom takes precedence; single-finger events
     * go to the gesture detector; the lift always ends the gesture.
     */
    private class TouchHandler implements View.OnTouchListener {
        private final GestureDetector gestureDetector;
        /**
         * Set by prepareSource to ignore the rest of a touch begun before a source change; each
         * new press clears it.
         */
        public boolean touchLocked;
        /**
         * Set by the volume, brightness and seek adjusters so a later second finger cannot start a
         * pinch in the same gesture.
         */
        public boolean scaleDisabled;
        /**
         * Once a pinch has run, the rest of the gesture is no longer treated as a scroll or tap.
         */
        private boolean zooming;


        private TouchHandler() {
            gestureDetector = new GestureDetector(context, new PlayerGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isReleased) {
                boolean result = false;
                // Every new press resets the three per-gesture flags.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchLocked = false;
                    zooming = false;
                    scaleDisabled = false;
                }
                if (touchLocked) return result;
                if (!scaleDisabled) {
                    scaleListener.detector.onTouchEvent(event);
                }
                // While zooming, endGesture runs to apply and clear any pending adjust state.
                if (!scaleDisabled && scaleListener.detector.isInProgress()) {
                    endGesture(true);
                    zooming = true;
                } else if (!zooming && event.getPointerCount() <= 1) {
                    result = gestureDetector.onTouchEvent(event);
                }
                // The action mask catches the final lift even when pointer bits are set.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    endGesture(true);
                }
                return result;
            }
            return false;
        }
    }

    /**
     * Names for the repeat modes used in the destroy log; unknown values give null.
     */
    private static String getModeName(int mode) {
        switch (mode) {
            case 3:
                return "Loop";
            case 2:
                return "Repeat";
            case 1:
                return "Shuffle";
            case 0:
                return "Order";
            default:
                return null;
        }
    }

    /**
     * Steps to the next of the six aspect modes (fit, fill, original, stretch, 16:9, 4:3), sets it
     * on the video view and shows its icon and label, with the pinch zoom reset.
     */
    private void toggleScaleType() {
        // Wraps by the icon array length, while updateAspectRatioLabel has labels only for indices
        // 0–5.
        aspectModeIndex = (aspectModeIndex + 1) % UiConstants.RATIO_ICONS.length;
        videoView.setAspectMode(aspectModeIndex);
        scaleTypeButton.setImageResource(UiConstants.RATIO_ICONS[aspectModeIndex]);
        scaleListener.resetZoom();
        updateAspectRatioLabel();
    }

    /**
     * Shows the external subtitle's cues at the playing position, every 100 ms while a subtitle
     * file is loaded and turned on.
     */
    private final Runnable subtitleTick = new Runnable() {
        @Override
        public void run() {
            // The loop ends only after release or when the cursor is cleared, as playVideo does
            // for a new path.
            if (isReleased || subtitleController == null) {
                return;
            }
            // Nothing is drawn while the subtitle is off or playback is paused, but the loop keeps
            // running so a resume shows cues within 100 ms.
            if (subtitleController.isEnabled() && videoView.isPlaying()) {
                java.util.List<SubtitleCursor.SubtitleCue> cues = subtitleController.getActiveCues(videoView.getCurrentPosition());
                StringBuilder text = new StringBuilder();
                if (cues != null) {
                    for (SubtitleCursor.SubtitleCue cue : cues) {
                        // Cues active at the same time are joined with <br>, since the text is
                        // parsed as HTML.
                        text.append(text.length() > 0 ? "<br>" : "").append(cue.text);
                    }
                }
                String subtitle = SubtitleTextUtil.formatText(text.toString());
                subtitleTextView.setTextCustom(subtitle == null ? null : Html.fromHtml(subtitle));
            }
            // Reposts itself every 100 ms; loadSubtitle removes the old post before starting a new
            // loop.
            handler.postDelayed(this, 100L);
        }
    };
}
