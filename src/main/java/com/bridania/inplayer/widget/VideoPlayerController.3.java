package com.bridania.inplayer.widget;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import defaults.LogEvents;
import defaults.downloader.inplayer.StateListener;
import defaults.downloader.inplayer.MediaSessionManager;
import defaults.filehider.UiConstants;
import defaults.filehider.VideoThumbnailDecoder;
import defaults.filehider.DialogUtils;
import defaults.filehider.FullscreenController;
import defaults.filehider.MessageHelper;
import defaults.filehider.DisplayUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.content.RecentMediaStorage;
import vault.videolocker.galleryvault.subtitle.SubtitleDownloader;
import vault.videolocker.galleryvault.subtitle.SubtitleCursor;
import vault.videolocker.galleryvault.subtitle.SubtitleTouchHandler;
import vault.videolocker.galleryvault.widget.PopupMenu2;

public class VideoPlayerController implements DialogUtils.TextProvider, MediaSessionManager.PlayerCallback, SeekListener {
    public final PlayerActivity activity;
    private StateListener callback;
    public FullscreenController playerControls;
    public SubtitleCursor subtitleController;
    public final XVideoView videoView;
    public final Context context;
    public SubtitleDownloader subtitleDownloader;
    private RecentMediaStorage.ExInfo mediaInfo;
    public ArrayList<VideoPlayListBean> playList;
    public int playListIndex;
    public PopupWindow guidePopup;
    private PopupMenu2 gestureOverlay;
    public WeakReference<Bitmap> cachedThumbnail;
    public String videoPath;
    private SubtitleTouchHandler subtitleStyle;
    public boolean isReleased;
    public boolean canRetryOnError;
    public boolean isStreaming;
    private boolean isDragging;
    private boolean isInitialized;
    public boolean controlsShown;
    public int boostLevel;
    public int savedPosition;
    public boolean autoStartPending;
    public boolean forwardSeek = true;
    public boolean exitConfirmEnabled;
    /**
     * -1 means no thumbnail request is queued.
     */
    public int pendingIndex = -1;
    public boolean isFastSeeking;
    public int seekBaseCount;
    public int cachedPosition;
    public boolean isBrightnessAdjusting;
    public String pendingPath;
    public boolean isBoosting = false;
    private final AudioManager audioManager;
    public final int maxVolume;
    private int currentVolume;
    private final AppCompatImageView lockButton;
    private final View previousButton;
    private final SeekBar seekBar;
    private final ImageView thumbImage;
    private final View arrowDown;
    private final View seekThumbView;
    private final TextView progressText;
    private final View brightnessRow;
    private final View rewind10Button;
    private final View bottomBar;
    private final View bottomBar2;
    private final View leftEdgeView;
    private final PlayerToolsBarHorizontalScrollView toolsBar;
    private final ViewGroup extraControls2;
    public ScaleListener scaleListener;
    private int aspectModeIndex = 0;
    private Boolean isAutoPlayOverride = null;
    private int repeatMode;
    private int nextButtonMargin;
    private boolean isHorizontalSwipeEnabled = true;
    private boolean isVerticalSwipeEnabled = false;
    private int lastThumbPosition;
    private boolean isFullscreenPending;
    private boolean isTouchActive;
    private boolean autoResumeOnFocus;
    public static final int MSG_HIDE_VOLUME = 4;
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_LOAD_THUMB = 9;
    public static final int MSG_SEEK_STEP_FAST = 11;
    private long lastBackPressTime;
    private long lastSeekTime = 0L;
    private boolean wasStopped;
    private WeakReference<Bitmap> cachedCover;
    private String lastPlayedPath2 = null;
    public HashMap<String, String> extraHeaders = null;

    private void showControlBar() {
        // This only acts when the main bar is hidden, so repeated calls do not re-post
        // MSG_HIDE_CONTROLS.
        if (bottomBar.getVisibility() == View.GONE) {
            bottomBar2.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            messageHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
            controlsShown = true;
        }
    }

    private void hideControlBar() {
        if (bottomBar2.getVisibility() == View.GONE) {
            bottomBar2.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            // The hide message is cancelled so it cannot fire after the bars have already been
            // swapped back.
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            controlsShown = false;
        }
    }

    public void showSeekThumb(int progress, int position, boolean drag) {
        int seekBarLeft = seekBar.getPaddingLeft();
        // The thumb x follows the progress fraction across the padded track. Example: width 1000,
        // padding 20 on each side, max 1000, progress 500 gives 960 × 0.5 = 480, plus the bar's x,
        // plus 20.
        float thumbX = (float) (seekBar.getWidth() - seekBarLeft - seekBar.getPaddingRight()) * progress / seekBar.getMax() + seekBar.getX() + seekBarLeft;
        int parent1 = 0;
        ViewGroup parentView1 = (ViewGroup) seekThumbView.getParent();
        if (parentView1 != null) {
            parent1 = parentView1.getPaddingLeft();
            thumbX += (float) parent1;
        }
        int thumbWidth = seekThumbView.getWidth();
        // Before the first layout the width is 0, so the layout dimension is used to position the
        // popup.
        if (thumbWidth <= 0) {
            Resources res = MyApplication.getApplicationContext_().getResources();
            thumbWidth = res.getDimensionPixelSize(R.dimen.play_seek_thumb_layout_width);
        }
        float parentThumbX = thumbX - (float) thumbWidth / 2.0F;
        if (parentThumbX < (float) parent1) {
            parentThumbX = (float) parent1;
        } else {
            int parentWidth = parent1 + DisplayUtils.getNavigationBarWidth(MyApplication.getApplicationContext_());
            if (parentThumbX + (float) thumbWidth > (float) parentWidth) {
                parentThumbX = parentWidth - thumbWidth;
            }
        }

        seekThumbView.setX(parentThumbX);
        // The arrow stays on the true progress point even when the popup itself has been clamped
        // sideways.
        arrowDown.setX(thumbX - parentThumbX - (float) arrowDown.getWidth() / 2.0F);
        int parent2 = getCurrentPosition();
        // Only the absolute offset is formatted, and the sign is added separately, so formatTime
        // always gets a non-negative value.
        int delta = position - parent2;
        String time = formatTime(position);
        String sign = delta >= 0 ? "+" : "-";
        String deltaStr = formatTime(Math.abs(delta));
        String finalText = String.format(Locale.ENGLISH, "%s [%s%s]", time, sign, deltaStr);
        progressText.setText(finalText);
        int visibility = seekThumbView.getVisibility();
        if (visibility != View.VISIBLE) {
            seekThumbView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(MyApplication.getApplicationContext_(), android.R.anim.fade_in);
            seekThumbView.setAnimation(anim);
            seekThumbView.setVisibility(View.VISIBLE);
            // The bottom margin is chosen only when the popup first appears. While it stays
            // visible, switching between drag and button seeking does not move it.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) seekThumbView.getLayoutParams();
            int type = drag ? R.dimen.play_seek_thumb_margin_large : R.dimen.play_seek_thumb_margin_small;
            params.bottomMargin = activity.getResources().getDimensionPixelOffset(type);
        }

        requestThumb(position);
    }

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
        if (thumbPos != lastThumbPosition && thumbPos != pendingIndex) {
            messageHandler.removeMessages(MSG_LOAD_THUMB);
            Message msg = messageHandler.obtainMessage(MSG_LOAD_THUMB, thumbPos, 0, videoPath);
            msg.sendToTarget();
        }

    }

    /**
     * Only one thumbnail load runs at a time, with isBrightnessAdjusting as the in-flight flag. A
     * request that arrives during a load overwrites pendingPath and pendingIndex, so only the
     * newest one is replayed afterwards. Requests for a path other than videoPath are dropped.
     */
    public void loadThumb(final String path, final int position) {
        if (isBrightnessAdjusting) {
            pendingPath = path;
            pendingIndex = position;
        } else if (position != lastThumbPosition && videoPath.equals(path)) {
            lastThumbPosition = position;
            isBrightnessAdjusting = true;
            BitmapDrawable placeholder = null;
            Bitmap placeholderBitmap;
            if (cachedThumbnail != null) {
                placeholderBitmap = cachedThumbnail.get();
                if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
                    if (cachedCover != null) {
                        Bitmap oldBitmap = cachedCover.get();
                        if (oldBitmap != null && !oldBitmap.isRecycled()) {
                            // The view is cleared before the old copy is recycled, so it never
                            // draws a recycled bitmap.
                            thumbImage.setImageDrawable(null);
                            oldBitmap.recycle();
                        }
                    }

                    Bitmap copy = null;

                    try {
                        // RGB_565 uses 2 bytes per pixel instead of 4, halving the placeholder's
                        // memory. If the copy fails, the drawable is built around a null bitmap.
                        copy = placeholderBitmap.copy(Bitmap.Config.RGB_565, false);
                    } catch (OutOfMemoryError error) {
                        // Out of memory: the placeholder is left without a bitmap.
                    }

                    placeholder = new BitmapDrawable(MyApplication.getApplicationContext_().getResources(), copy);
                    cachedCover = new WeakReference<>(copy);
                }
            }

            // The position is put in the query so that each 500 ms bucket is a distinct model.
            // Disk and memory caching are both off, so every request decodes a fresh frame.
            Uri uri = new Uri.Builder().scheme("file").path(path).query(String.valueOf(lastThumbPosition)).build();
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
                    // Returning true tells Glide the listener handled the result, so a bitmap
                    // decoded for a previous video is never shown. Only a bitmap for the current
                    // path becomes the next placeholder source.
                    if (model != null && !TextUtils.equals(model.getPath(), videoPath)) {
                        return true;
                    } else {
                        cachedThumbnail = new WeakReference<>(resource);
                        return false;
                    }
                }

                // This runs on both success and failure, so the in-flight flag is always cleared.
                // It also re-posts the last queued request, and resets pendingIndex to -1 so that
                // request is sent only once.
                private void finishThumbLoad() {
                    if (pendingIndex != -1 && pendingPath != null) {
                        messageHandler.removeMessages(MSG_LOAD_THUMB);
                        Message msg = messageHandler.obtainMessage(MSG_LOAD_THUMB, pendingIndex, 0, pendingPath);
                        msg.sendToTarget();
                        pendingIndex = -1;
                        pendingPath = null;
                    }

                    isBrightnessAdjusting = false;
                }
            }).into(thumbImage);

        }
    }

    public void pauseForDestroy() {
        if (activity.isFinishing()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
            prefs.edit().putFloat("brightness", activity.getWindow().getAttributes().screenBrightness).apply();
        }

        // lastSeekTime is above zero only if onResume set it. Time since then is added to the
        // stored total; for example, 60,000 stored plus 30,000 elapsed gives 90,000.
        if (lastSeekTime > 0L) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
            long current = System.currentTimeMillis();
            long currentWatchTime = preferences.getLong("watchTime", 0L);
            long newWatchTime = current - lastSeekTime + currentWatchTime;
            preferences.edit().putLong("watchTime", newWatchTime).apply();
        }

        videoView.suspend();
        // When finishing, progress is saved before stopPlayback. Otherwise only the playing state
        // is kept and the player is paused. onResume reads isAutoPlayOverride to decide what to
        // restore.
        if (canRetryOnError) {
            if (activity.isFinishing()) {
                if (!isDragging) {
                    saveProgress(getCurrentPosition());
                }

                videoView.stopPlayback(false);
                return;
            }

            isAutoPlayOverride = videoView.isPlaying();
            if (isAutoPlayOverride) {
                videoView.pause();
            }
        } else if (isVerticalSwipeEnabled) {
            isVerticalSwipeEnabled = false;
        } else {
            isVerticalSwipeEnabled = false;
            // A completed video is closed without saving progress.
            if (videoView.isCompleted()) {
                cancelHide();
                videoView.closePlayer();
                return;
            }

            isHorizontalSwipeEnabled = videoView.hasRenderSurface();
            cancelHide();
            isAutoPlayOverride = videoView.isPlaying();
            getCurrentPosition();
            if (!isDragging) {
                saveProgress(savedPosition);
            }

            videoView.closePlayer();
            // Auto-resume on focus is armed only once initialised and when no touch was active.
            if (isInitialized && !isTouchActive) {
                autoResumeOnFocus = true;
            }
        }
    }

    public void onResume() {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // If the system volume moved off the maximum while away, the boost is dropped, since boost
        // only applies on top of the maximum.
        if (boostLevel != 0 && currentVolume != maxVolume) {
            boostLevel = 0;
            videoView.setVolume(0.0F);
        }

        wasStopped = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
        int showRateCount = prefs.getInt("showRateCount", 0);
        boolean hasRated = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).getBoolean("hasRated", false);
        // Watch time is tracked only until the rating prompt has been shown 3 times or the user
        // has rated.
        if (showRateCount < 3 && !hasRated) {
            lastSeekTime = System.currentTimeMillis();
        }

        videoView.prepare();
        if (!canRetryOnError) {
            isTouchActive = false;
            // A null isAutoPlayOverride means pauseForDestroy never recorded a state, so there is
            // nothing to restore.
            if (isAutoPlayOverride != null) {
                if (mediaInfo != null) {
                    if (mediaInfo.subtitleIndex >= 0) {
                        restoreSubtitle(videoPath, mediaInfo.subtitleIndex);
                    }

                    if (mediaInfo.positionMs >= -1) {
                        restorePosition(videoPath, mediaInfo.positionMs);
                    }
                }

                videoView.attachSurface();
                if (!isHorizontalSwipeEnabled) {
                    if (isAutoPlayOverride) {
                        videoView.setRender(2);
                    } else {
                        isFullscreenPending = true;
                    }
                }

                // Streams always restart from 0; local files go back to savedPosition.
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

                // Controls stay visible when playback was paused and are hidden when it was
                // playing.
                if (!isAutoPlayOverride) {
                    playerControls.show();
                } else {
                    playerControls.hide();
                }
            }
        } else if (isAutoPlayOverride != null && isAutoPlayOverride) {
            activity.setFullscreenMode(true);
            activity.hideStatusBar();
            activity.updateSystemUi();
        }

    }

    public void onDestroy() {
        HashMap<String, String> logParams = new HashMap<>();
        logParams.put("repeat", getModeName(repeatMode));
        logParams.put("boost", boostLevel > 0 ? "On" : "Off");
        LogEvents.logScreenEventWithParams("PlayerDestroy", "BackPlayOff", logParams);
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).edit().putInt("vboost", boostLevel).apply();
        // isReleased is set before teardown so that the seek-button touch listener ignores events
        // from here on. The null argument removes every pending message and callback, including
        // thumbnail and seek repeats. The video view is released last.
        isReleased = true;
        if (subtitleDownloader != null) {
            subtitleDownloader.cancel();
        }

        subtitleController = null;
        messageHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (isBoosting) {
            isBoosting = false;
            MyApplication.myApplication().setTimerRunning(false);
        }

        videoView.release();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("jfkvoonkf1", savedPosition);
        // -1 is stored when there is no playlist, so no index is restored.
        int index = playList != null && !playList.isEmpty() ? playListIndex : -1;
        outState.putInt("jfkvoonkf2", index);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        boolean isInMultiWindowModePrev = activity.isInMultiWindowMode();
        boolean isInMultiWindowMode = activity.isInMultiWindowMode();
        // Multi-window is treated as portrait. The layout below is rebuilt only when this
        // portrait/landscape class changes.
        boolean isPortrait = isInMultiWindowMode || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        if (isPortrait != forwardSeek) {
            forwardSeek = isPortrait;
            if (hidePlaylist(false)) {
                showPlaylist(false);
                cancelHide();
            }

            // The popups are dismissed because they were positioned for the old layout.
            if (guidePopup != null && guidePopup.isShowing()) {
                guidePopup.dismiss();
                guidePopup = null;
            }

            subtitleStyle.setAtTop(isPortrait);
            if (gestureOverlay != null && gestureOverlay.isShowing()) {
                gestureOverlay.dismiss();
                gestureOverlay = null;
            }

            // outCount follows extraControls2: it goes down by one when hidden and up by one when
            // shown, so the tools bar lays out the right number of items.
            int outCount = toolsBar.getOutCount();
            int mode;
            if (isInMultiWindowModePrev) {
                mode = 6;
                if (extraControls2.getVisibility() == View.VISIBLE) {
                    outCount--;
                    extraControls2.setVisibility(View.GONE);
                }
            } else {
                if (extraControls2.getVisibility() == View.GONE) {
                    outCount++;
                    extraControls2.setVisibility(View.VISIBLE);
                }
                mode = 7;
            }

            toolsBar.setLayoutMode(mode, outCount);
            toolsBar.refreshLayout();
        }

        updateNavMargins();
    }

    private void updateNavMargins() {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_video_next);

        // The dimension can differ per configuration. Margins are reapplied only when it changed.
        if (nextButtonMargin != margin) {
            nextButtonMargin = margin;
            ViewGroup.MarginLayoutParams nextParams = (ViewGroup.MarginLayoutParams) leftEdgeView.getLayoutParams();
            nextParams.leftMargin = margin;
            leftEdgeView.setLayoutParams(nextParams);

            ViewGroup.MarginLayoutParams prevParams = (ViewGroup.MarginLayoutParams) previousButton.getLayoutParams();
            prevParams.rightMargin = margin;
            previousButton.setLayoutParams(prevParams);

            // In portrait the ±10 s buttons are hidden; in landscape they get the same margins as
            // the next and previous buttons.
            if (forwardSeek) {
                brightnessRow.setVisibility(View.GONE);
                rewind10Button.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams seekNextParams = (ViewGroup.MarginLayoutParams) brightnessRow.getLayoutParams();
                seekNextParams.leftMargin = margin;
                brightnessRow.setLayoutParams(seekNextParams);

                ViewGroup.MarginLayoutParams seekPrevParams = (ViewGroup.MarginLayoutParams) rewind10Button.getLayoutParams();
                seekPrevParams.rightMargin = margin;
                rewind10Button.setLayoutParams(seekPrevParams);

                brightnessRow.setVisibility(View.VISIBLE);
                rewind10Button.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initSeekButtons() {
        brightnessRow.setClickable(true);
        brightnessRow.setLongClickable(true);
        rewind10Button.setClickable(true);
        rewind10Button.setLongClickable(true);
        // One listener serves both ±10 s buttons. isFastForward persists across presses, and
        // changing direction resets the accumulated seek count and position.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            private boolean isFastForward;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (isReleased) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        // A release that ends fast seeking is consumed and commits the seek.
                        // Otherwise false lets the view's own click handling run.
                        if (isFastSeeking) {
                            messageHandler.removeMessages(MSG_SEEK_STEP_FAST);
                            onProgressUpdate(false);
                            view.setPressed(false);
                            isFastSeeking = false;
                            resetHideTimer();
                            LogEvents.logEvent("PlayPage", isFastForward ? "FastForward" : "FastBackward");
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_DOWN:
                        cancelHide();
                        view.setPressed(true);
                        boolean isForward = view.getId() == R.id.video_ff10;
                        if (isFastForward != isForward) {
                            isFastForward = isForward;
                            seekBaseCount = 0;
                            cachedPosition = 0;
                        }

                        // Each step moves 10,000 ms, forward or back by button id.
                        int seekMs = isFastForward ? 10000 : -10000;
                        isFastSeeking = true;
                        startSeekRepeat(seekMs, 1);
                        return true;
                    default:
                        return true;
                }
            }
        };
        brightnessRow.setOnTouchListener(touchListener);
        rewind10Button.setOnTouchListener(touchListener);
    }

    public boolean onBackPressed() {
        // Open popups or the playlist consume Back first.
        if (!isPersonalityShowing() && !hidePlaylist(true)) {
            if (exitConfirmEnabled) {
                long now = System.currentTimeMillis();
                // With exit confirmation on, a second press within 2000 ms exits; a slower one
                // shows the hint again and restarts the window.
                if (now - lastBackPressTime > 2000L) {
                    MessageHelper.showToast(R.string.exit_tip);
                    lastBackPressTime = now;
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Non-volume keys return false so the activity handles them.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }

        syncVolumeFromSystem();
        // Above the stream maximum the level continues into the boost range, up to twice the maximum.
        int volume = currentVolume;
        // Example: maxVolume 15, volume 15, boost 3 gives level 18; Volume Up makes 19. The cap is
        // 30, twice the maximum, and the floor is 0.
        if (volume == maxVolume && boostLevel > 0) {
            volume += boostLevel;
        }

        int direction = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -1 : 1;
        volume += direction;
        if (volume > maxVolume << 1) {
            volume = maxVolume << 1;
        } else if (volume < 0) {
            volume = 0;
        }

        setVolumeLevel(volume);
        applyBoost(volume);
        // Each key press restarts the 1000 ms timer that hides the volume indicator.
        messageHandler.removeMessages(MSG_HIDE_VOLUME);
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 1000L);
        return true;
    }

    public VideoPlayerController setCallback(StateListener callback) {
        this.callback = callback;
        return this;
    }

    public VideoPlayerController init() {
        if (videoView != null) {
            aspectModeIndex = videoView.getAspectMode();
            // aspectModeIndex indexes UiConstants.RATIO_ICONS, so it must stay within that array.
            lockButton.setImageResource(UiConstants.RATIO_ICONS[aspectModeIndex]);
            scaleListener.resetZoom();
            updateAspectRatioLabel();
        }

        return this;
    }

    public VideoPlayerController setSourceTitle(String title) {
        lastPlayedPath2 = title;
        return this;
    }

    public VideoPlayerController setLogParams(HashMap<String, String> params) {
        extraHeaders = params;
        return this;
    }
}
