package com.bridania.inplayer.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import defaults.LogEvents;
import defaults.downloader.inplayer.InPlayerCore;
import defaults.filehider.UiConstants;
import defaults.filehider.DialogUtils;
import defaults.filehider.MessageHelper;
import defaults.filehider.DimensionUtils;
import java.util.Locale;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.application.MyApplication;

/**
 * Drives the player's on-screen controls: toolbar layout, playlist panel, seek, volume and
 * brightness gestures. It touches views, so calls belong on the UI thread.
 */
public class VideoPlayerController implements
        DialogUtils.TextProvider, InPlayerCore.PlayerCallback, SeekListener {

    public final XVideoView videoView;
    public final ImageView playButton;
    public final RecyclerView playListView;
    public final TextView currentTimeText;
    public final View brightnessBox;
    public final TextView hintText;
    public final View brightnessIndicator;
    public final View loadingView;
    public final View bottomMenu;
    public final TextView remainingTimeLabel;
    private final ImageView muteIcon;
    private final ViewGroup extraControls2;
    private final ImageView muteButton;
    private final ViewGroup optionalToolGroup;
    public final ImageView subtitleButton;
    private final ViewGroup toolbarContainer;
    private final TextView durationLabel;
    private final PlayerToolsBarHorizontalScrollView toolsBar;
    private final ViewGroup brightnessPanel;
    private final ViewGroup remainingTimeGroup;
    private final ProgressBar brightnessProgress;
    private final TextView brightnessText;
    private final View topBar;
    private final View bottomBar;
    private final ImageView nightModeButton;
    private final ViewGroup nightModeContainer;
    private final View hintView;
    private final TextView repeatLabel2;
    private final TextView durationText;
    @SuppressWarnings("FieldCanBeLocal")
    private final int maxBrightness;
    @SuppressWarnings("FieldCanBeLocal")
    private final int minBrightness;
    public final PlayerActivity activity;
    private final View errorPanel;
    private final TextView errorText;
    private final SeekBar seekBar;
    private final AppCompatImageView pipIcon;
    private final ImageView centerPlayButton;
    private final TextView fastForwardText;
    private final TextView fastForwardAllText;
    public final int maxVolume;
    public boolean controlsVisible;
    public boolean isSeeking;
    public boolean isFastSeeking;
    public int playListIndex;
    public int cachedPosition;
    public int seekBaseCount;
    public boolean isInPictureInPicture;
    public PopupWindow guidePopup;
    public boolean canRetryOnError;
    public boolean canSeek;
    public boolean isFullscreenEnabled;
    public boolean forwardSeek = true;
    public boolean isBoosting = false;
    public boolean isStreaming;
    public int orientationIndex = 0;
    private int aspectModeIndex = 0;
    private int repeatMode;
    private View controlsContainer2;
    /**
     * -1 means no volume gesture start has been captured yet.
     */
    private int selectedIndex = -1;
    private float brightnessStart = -1.0F;
    /**
     * -1 means no seek target is pending.
     */
    public long pendingSeekPosition = -1L;
    private int currentVolume;
    public int boostLevel;
    public int savedVolume = 10;
    private boolean isNavigationHidden;
    private boolean isHintVisible = false;
    private boolean isHintSuppressed = false;
    private TouchHandler touchListener;

    private void showError(String message) {
        errorPanel.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    public void resetOverlays() {
        centerPlayButton.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        hideHint();
        hintText.setText(null);
        messageHandler.removeMessages(8);
    }

    private void showHint() {
        // isHintVisible is the wanted state and isHintSuppressed only stops it being drawn, so
        // allowHint can bring back a hint that was wanted while suppressed.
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

    private void suppressHint() {
        isHintSuppressed = true;
        if (isHintVisible) hintView.setVisibility(View.GONE);
    }

    public void allowHint() {
        isHintSuppressed = false;
        if (isHintVisible) hintView.setVisibility(View.VISIBLE);
    }

    private void hideTopAndBottomOverlays() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        resetOverlays();
    }

    public void cycleOrientation() {
        int index = ++orientationIndex % UiConstants.CODE_VALUES.length;
        // setOrientationIndex must run before the toast, because it writes the wrapped index back
        // into orientationIndex. Until then the field holds the unwrapped count, e.g. 4 with four
        // modes, which would overrun ROTATION_LOCKED_TITLES.
        setOrientationIndex(index);
        MessageHelper.showToast(UiConstants.ROTATION_LOCKED_TITLES[orientationIndex]);
        // Stores the wrapped index, never the raw counter.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_()).edit().putInt("xuWEdsJa", index).apply();
        resetHideTimer();
    }

    public VideoPlayerController setOrientationIndex(int index) {
        orientationIndex = index;
        activity.setRequestedOrientation(UiConstants.CODE_VALUES[index]);
        muteIcon.setImageResource(UiConstants.ROTATION_ICONS[index]);
        durationLabel.setText(UiConstants.ROTATION_TITLES[index]);
        return this;
    }

    public void toggleNightMode(boolean announce) {
        isNavigationHidden = !isNavigationHidden;
        // The mask view is looked up on first use only. 0x80000000 is black at half alpha.
        if (controlsContainer2 == null) {
            controlsContainer2 = activity.findViewById(R.id.night_mode_mask);
        }
        if (isNavigationHidden) {
            controlsContainer2.setBackgroundColor(0x80000000);
            nightModeButton.setBackgroundResource(R.drawable.bg_btn_green);
            if (announce) {
                MessageHelper.showToast(R.string.night_on);
            }
        } else {
            controlsContainer2.setBackground(null);
            nightModeButton.setBackgroundResource(R.drawable.bg_btn_grey);
            if (announce) {
                MessageHelper.showToast(R.string.night_off);
            }
        }
    }

    public void toggleMute() {
        // When true the player volume is 0, and adjustVolume starts its drag from 0.
        isFullscreenEnabled = !isFullscreenEnabled;
        if (isFullscreenEnabled) {
            videoView.setVolume(0f);
            muteButton.setImageResource(R.drawable.ic_mute_on);
            MessageHelper.showToast(R.string.mute_on);
        } else {
            videoView.setVolume(1f);
            muteButton.setImageResource(R.drawable.ic_mute_off);
            MessageHelper.showToast(R.string.mute_off);
        }
    }

    private void updateToolbarLayout() {
        // Counts the tools in toolbarContainer: 2 fixed, plus night mode, the timer and the
        // optional group when present. In multi-window mode the cap drops to 6 and one fewer tool
        // is counted, e.g. night mode and timer there give 3 of 6.
        int toolCount = 2;
        if (isNavigationHidden) {
            toolCount = 3;
            // The parent checks stop a group from being re-added where it already is; addView
            // throws if the view still has a parent. Each group lives in exactly one of the two
            // containers.
            if (nightModeContainer.getParent() != toolbarContainer) {
                brightnessPanel.removeView(nightModeContainer);
                toolbarContainer.addView(nightModeContainer);
            }
        } else if (nightModeContainer.getParent() != brightnessPanel) {
            toolbarContainer.removeView(nightModeContainer);
            brightnessPanel.addView(nightModeContainer);
        }

        boolean show = MyApplication.myApplication().getTimerRunning();
        if (show) {
            if (MyApplication.myApplication().isCountDownIdle()) {
                isBoosting = true;
            }
            subtitleButton.setVisibility(View.GONE);
            remainingTimeLabel.setVisibility(View.VISIBLE);
            if (remainingTimeGroup.getParent() != toolbarContainer) {
                brightnessPanel.removeView(remainingTimeGroup);
                toolbarContainer.addView(remainingTimeGroup);
            }
            toolCount++;
        } else {
            subtitleButton.setVisibility(View.VISIBLE);
            remainingTimeLabel.setVisibility(View.GONE);
            if (remainingTimeGroup.getParent() != brightnessPanel) {
                toolbarContainer.removeView(remainingTimeGroup);
                brightnessPanel.addView(remainingTimeGroup);
            }
        }
        // 10 is the default savedVolume; any other value moves the optional group into the
        // toolbar.
        if (savedVolume != 10) {
            if (optionalToolGroup.getParent() != toolbarContainer) {
                brightnessPanel.removeView(optionalToolGroup);
                toolbarContainer.addView(optionalToolGroup);
            }
            toolCount++;
        } else {
            if (optionalToolGroup.getParent() != brightnessPanel) {
                toolbarContainer.removeView(optionalToolGroup);
                brightnessPanel.addView(optionalToolGroup);
            }
        }
        int maxTools = 7;
        if (activity.isInMultiWindowMode()) {
            maxTools = 6;
            toolCount--;
            extraControls2.setVisibility(View.GONE);
        }
        toolsBar.setToolCounts(maxTools, toolCount);
        toolsBar.refresh();
    }

    public void showPlaylist(boolean animated) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
        if (forwardSeek) {
            // Below M the docking rules are always rewritten; from M on, only when the panel is
            // not already docked on that side. forwardSeek docks it at the bottom, otherwise at
            // the right.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) == RelativeLayout.TRUE)) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.height = maxBrightness;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) == RelativeLayout.TRUE)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.width = minBrightness;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.clearAnimation();
            if (animated) {
                loadingView.setAnimation(AnimationUtils.loadAnimation(activity, forwardSeek ? R.anim.bottom_in : R.anim.right_in));
            }
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
                refreshPlaylist();
            }
            if (playListView.getLayoutManager() == null) {
                playListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                playListView.setAdapter(new PlayListAdapter());
            }
            final int index = playListIndex;
            if (index >= 0) {
                // Posted so the scroll runs after the panel has been laid out; the index is copied
                // first so later changes to playListIndex do not affect it.
                loadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        playListView.smoothScrollToPosition(index);
                    }
                });
            }
            updateRepeatIcon(false);
            if (isInPictureInPicture) {
                // Shows the repeat-mode guide once, pointing at the repeat button
                playButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // State is checked again after the 500 ms delay, since the panel may have
                        // closed or the activity be finishing by then. Clearing the flag below
                        // keeps the guide to a single showing.
                        if (isInPictureInPicture && activity != null
                                && !activity.isFinishing()
                                && loadingView.getVisibility() == View.VISIBLE) {
                            View view = LayoutInflater.from(activity).inflate(R.layout.layout_guide_repeat, null, false);
                            guidePopup = new PopupWindow(view, DimensionUtils.dpToPx(activity, 250.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            isInPictureInPicture = false;
                            if (forwardSeek) {
                                ImageView arrow = view.findViewById(R.id.arrow_down);
                                arrow.setImageResource(R.drawable.ic_triangle);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                    view.getMeasuredHeight();
                                    playButton.getHeight();
                                }
                            } else {
                                ImageView arrow = view.findViewById(R.id.arrow_up);
                                arrow.setImageResource(R.drawable.ic_triangle_up);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    DimensionUtils.dpToPx(MyApplication.getApplicationContext_(), 10.0F);
                                }
                            }
                            guidePopup.setBackgroundDrawable(new ColorDrawable());
                            guidePopup.showAsDropDown(playButton, 0, 0);
                        }
                    }
                }, 500L);
            }
        }
    }

    private void updateRepeatIcon(boolean logEvent) {
        // Only modes 0..3 are handled; any other value leaves the icon and label unchanged.
        switch (repeatMode) {
            case 0:
                playButton.setImageResource(R.drawable.ic_repeat_order);
                repeatLabel2.setText(R.string.repeat_order);
                if (logEvent) {
                    LogEvents.logTypedEvent("PlayPage", "RepeatMode/Order");
                }
                break;
            case 1:
                playButton.setImageResource(R.drawable.ic_repeat_shuffle);
                repeatLabel2.setText(R.string.repeat_shuffle);
                if (logEvent) {
                    LogEvents.logTypedEvent("PlayPage", "RepeatMode/Shuffle");
                }
                break;
            case 2:
                playButton.setImageResource(R.drawable.ic_repeat_repeat);
                repeatLabel2.setText(R.string.repeat_repeat);
                if (logEvent) {
                    LogEvents.logTypedEvent("PlayPage", "RepeatMode/Repeat");
                }
                break;
            case 3:
                playButton.setImageResource(R.drawable.ic_repeat_loop);
                repeatLabel2.setText(R.string.repeat_loop);
                if (logEvent) {
                    LogEvents.logTypedEvent("PlayPage", "RepeatMode/Loop");
                }
                break;
        }
    }

    private void refreshPlaylist() {
        if (loadingView.getVisibility() == View.VISIBLE && playListView.getAdapter() != null) {
            playListView.getAdapter().notifyDataSetChanged();
        }
    }

    public boolean hidePlaylist(boolean animated) {
        boolean changed = false;
        // An INVISIBLE panel also counts as shown; the hide timer restarts only when something
        // actually changed.
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.clearAnimation();
            if (animated) {
                loadingView.setAnimation(AnimationUtils.loadAnimation(activity, forwardSeek ? R.anim.bottom_out : R.anim.right_out));
            }
            loadingView.setVisibility(View.GONE);
            changed = true;
        }
        if (!changed) {
            return false;
        }
        resetHideTimer();
        return true;
    }

    public void onProgressUpdate(boolean visible) {
        boolean shouldHideBar = !isFastSeeking && canSeek;
        // Ends a gesture: clearing both start values makes the next volume or brightness drag
        // recapture them.
        selectedIndex = -1;
        brightnessStart = -1.0F;
        if (pendingSeekPosition >= 0) {
            // Removing first keeps one pending message 3 at most; it fires only when seekByDelta
            // left a target of 0 or more.
            messageHandler.removeMessages(3);
            messageHandler.sendEmptyMessage(3);
        }
        if (shouldHideBar) {
            isSeeking = false;
            hideControlBar();
            hideSeekThumb();
            resetHideTimer();
        }

        messageHandler.removeMessages(4);
        // Debounced: each call pushes message 4 back another 500 ms.
        messageHandler.sendEmptyMessageDelayed(4, 500L);
    }

    public long updateProgress() {
        long currentPos = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (!isSeeking && seekBar != null) {
            if (duration > 0) {
                // Maps position onto a 0..1000 seek bar scale, e.g. 30000 ms of 120000 ms gives
                // 250. The long product avoids int overflow on long videos, and the duration check
                // avoids dividing by zero before duration is known.
                seekBar.setProgress((int) (currentPos * 1000L / duration));
            }
            if (canRetryOnError) {
                // Buffer percentage is 0..100, so it is scaled by 10 to match the 0..1000 progress
                // scale.
                seekBar.setSecondaryProgress(videoView.getBufferPercentage() * 10);
            }
        }
        currentTimeText.setText(formatTime(currentPos));
        durationText.setText(formatTime(duration));
        if (isBoosting) {
            long endTime = duration - currentPos;
            // Minutes are not wrapped into hours, so 90 minutes left shows "90:00".
            remainingTimeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d", endTime / 60000L, (endTime / 1000L) % 60L));
        }
        return currentPos;
    }

    public String formatTime(long millis) {
        // For example, 3725000 ms gives "01:02:05" and 65000 ms gives "01:05"; hours appear only
        // from one hour up.
        int totalSeconds = (int) (millis / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    public void updatePlayPauseIcon() {
        if (!videoView.isPlaying()) {
            pipIcon.setImageResource(R.drawable.ic_play);
            centerPlayButton.setImageResource(R.mipmap.simple_player_center_play);
        } else if (isStreaming) {
            pipIcon.setImageResource(R.mipmap.simple_player_stop_white_24dp);
        } else {
            pipIcon.setImageResource(R.drawable.ic_pause);
            centerPlayButton.setImageResource(R.mipmap.simple_player_center_pause);
        }
    }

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
        int targetVolume;
        // The start volume is captured once per gesture and held until onProgressUpdate resets
        // selectedIndex to -1. At max volume with a boost, the start includes the boost; when
        // muted it starts from 0.
        if (selectedIndex == -1) {
            int currentVol = currentVolume;
            boolean isBoosted = (boostLevel > 0 && currentVol == maxVolume);
            selectedIndex = isBoosted ? (currentVol + boostLevel) : currentVol;
            if (isFullscreenEnabled) {
                selectedIndex = 0;
            }
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
        }
        int previousVolume = currentVolume + boostLevel;
        // One full unit of progress moves maxVolume steps, e.g. maxVolume 15, start 18 and
        // progress 0.5 give 25.
        int delta = (int) ((maxVolume) * progress);
        int newVolume = selectedIndex + delta;
        // Caps at twice the device maximum and floors at 0.
        if (newVolume > (maxVolume << 1)) {
            targetVolume = (maxVolume << 1);
        } else {
            targetVolume = (newVolume < 0) ? 0 : newVolume;
        }
        if (delta != 0) {
            setVolumeLevel(targetVolume);
        }
        applyVolumeLevel(targetVolume);
        touchListener.scaleDisabled = true;
        if (targetVolume > maxVolume) {
            // Logs a boost only when this step crosses from at or below the maximum to above it,
            // not on every step while boosted.
            if (targetVolume > previousVolume
                    && previousVolume <= maxVolume) {
                LogEvents.logEvent("PlayPage", "Volume/Boost");
            }
        }
    }

    public void seekByFraction(float fraction) {
        // A fraction of 1.0 seeks 22 seconds, e.g. 0.5 gives 11000 ms.
        seekByDelta((long) (fraction * 22000.0F));
    }

    private void seekByDelta(long delta) {

        int currentPos;
        if (!isFastSeeking) {
            currentPos = videoView.getCurrentPosition();
        } else {
            // While fast seeking, each step is measured from the position captured on the first
            // step, so repeated steps add up from one fixed base. startSeekRepeat resets it to 0
            // to recapture.
            if (cachedPosition > 0) {
                currentPos = cachedPosition;
            } else {
                currentPos = videoView.getCurrentPosition();
                cachedPosition = currentPos;
            }
        }
        long duration = videoView.getDuration();
        boolean shouldShowSeekBar = (!isFastSeeking && canSeek);
        pendingSeekPosition = currentPos + delta;
        // Clamps the target to [0, duration] and shrinks delta to the real move, e.g. position
        // 5000 with delta -8000 gives target 0 and delta -5000.
        if (pendingSeekPosition > duration) {
            pendingSeekPosition = duration;
            delta = duration - currentPos;
        } else if (pendingSeekPosition <= 0) {
            pendingSeekPosition = 0;
            delta = -currentPos;
        }
        shouldShowSeekBar = shouldShowSeekBar && duration > 0;
        // Moves under half a second are dropped, so onProgressUpdate will not send message 3 for
        // them.
        if (Math.abs(delta) < 500) {
            pendingSeekPosition = -1;
        }
        // Truncates toward zero, so anything under one second in either direction shows no overlay
        // at all.
        int deltaSeconds = (int) delta / 1000;
        if (deltaSeconds != 0) {
            if (shouldShowSeekBar) {
                if (!isSeeking) {
                    isSeeking = true;
                    cancelHide();
                    if (!controlsVisible) showControlBar();
                }
                // The seek bar's max is read at call time, so this works for any scale; the
                // product is formed in long before dividing, to avoid int overflow.
                int progressInTicks = (int) (pendingSeekPosition * seekBar.getMax() / duration);
                seekBar.setProgress(progressInTicks);
                showSeekThumb(progressInTicks, (int) pendingSeekPosition, controlsVisible);
            } else {
                bottomMenu.setVisibility(View.VISIBLE);
                suppressHint();
                boolean isPositive = deltaSeconds > 0;
                String signSymbol = isPositive ? "+" : "-";
                // Shows the jump and the target, e.g. "[+00:10]" followed by the new position.
                fastForwardText.setText(String.format(Locale.ENGLISH, "[%s%s]", signSymbol, formatTime(Math.abs(deltaSeconds * 1000))));
                fastForwardAllText.setText(formatTime(pendingSeekPosition));
            }
            touchListener.scaleDisabled = true;
        }
    }

    public void startSeekRepeat(int direction, int multiplier) {
        if (multiplier > 1) {
            seekBaseCount = 0;
            cachedPosition = 0;
        } else {
            // Repeated calls with multiplier 1 escalate from the stored count: the first and
            // second calls step by 1 and the third by 2. A multiplier above 1 starts a fresh run
            // from a recaptured position.
            int count = seekBaseCount;
            if (count > 0) {
                multiplier = count;
            }
            seekBaseCount = count + 1;
        }

        seekByDelta(direction * multiplier);
        // Reposts itself with the multiplier one higher; the first repeat waits 500 ms and later
        // ones 100 ms.
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(11, direction, multiplier + 1),
                multiplier == 1 ? 500L : 100L);
    }

    public void adjustBrightness(float progress) {
        if (brightnessStart < 0) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            brightnessStart = lp.screenBrightness;
            // A negative or zero window brightness is not a usable start point (-1 means follow
            // the system setting), so the gesture starts from the middle.
            if (brightnessStart <= 0.0f) {
                brightnessStart = 0.5f;
            } else if (brightnessStart < 0.01f) {
                brightnessStart = 0.01f;
            }
        }
        brightnessBox.setVisibility(View.VISIBLE);
        brightnessIndicator.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightnessStart + progress;
        // The floor of 0.01 keeps the window from going fully dark, since 0 turns the backlight
        // off. For example, start 0.5 with progress 0.3 gives 0.8 and "80%".
        if (layoutParams.screenBrightness > 1.0f) {
            layoutParams.screenBrightness = 1.0f;
        } else if (layoutParams.screenBrightness < 0.01f) {
            layoutParams.screenBrightness = 0.01f;
        }
        brightnessText.setText((int) (layoutParams.screenBrightness * 100) + "%");
        brightnessProgress.setSecondaryProgress((int) (layoutParams.screenBrightness * 100));
        activity.getWindow().setAttributes(layoutParams);
        touchListener.scaleDisabled = true;
    }
}
