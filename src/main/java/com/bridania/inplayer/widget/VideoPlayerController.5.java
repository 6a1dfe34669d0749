package com.bridania.inplayer.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import defaults.LogEvents;
import defaults.downloader.inplayer.MediaSessionManager;
import defaults.filehider.DialogUtils;
import defaults.filehider.MediaStoreHelper;
import defaults.filehider.FullscreenController;
import defaults.filehider.MessageHelper;
import defaults.filehider.DimensionUtils;
import defaults.filehider.CloseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.eventbus.ProgressState;
import vault.videolocker.galleryvault.widget.PopupMenu2;

public class VideoPlayerController implements DialogUtils.TextProvider, MediaSessionManager.PlayerCallback, SeekListener {
    public final XVideoView videoView;
    public final TextView remainingTimeLabel;
    public final View brightnessBox;
    public final View brightnessIndicator;
    public final View topOverlay;
    public final View bottomOverlay;
    public final PlayerActivity activity;
    public final int maxVolume;
    public PopupWindow timerPopup;
    public FullscreenController playerControls;
    public String videoPath;
    public String displayName;
    public boolean isFullscreenEnabled;
    public boolean isReleased;
    private boolean isInitialized;
    public int savedVolume = 10;
    public int boostLevel;
    public boolean isBoosting = false;
    public int layoutHeight = -1;
    private final AudioManager audioManager;
    private final ImageView volumeIcon;
    private int currentVolume;
    private final ProgressBar loadingBar;
    private final TextView boostValueText;
    private final TextView nightModeLabel;
    private final TextView repeatLabel;
    private final View controlsContainer;
    private final ImageView brightnessButton;
    private final ImageView backButton;
    public final ImageView subtitleButton;
    private PopupMenu2 gestureOverlay;
    public void showMoreMenu(View view) {
        (gestureOverlay = new PopupMenu2(activity, new String[]
                {activity.getString(isInitialized ? R.string.properties : R.string.properties),
                activity.getString(R.string.share),
                activity.getString(R.string.feedback),
        },
                1))
                .setOnItemSelectedListener(new PopupMenu2.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int id, int first, int pos) {
                        // Menu callbacks can arrive after release; they are ignored then.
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
                                File file = new File(videoPath);
                                // A local file is shared by path. Anything else is treated as a
                                // URI string and sent with ACTION_SEND; a missing handler or a
                                // permission error is swallowed.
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
                                // Captured before the dialog opens, so cancelling resumes only if
                                // it was playing beforehand.
                                final boolean wasPlaying = canSeek();
                                DialogUtils.showFeedbackDialog(activity, true, VideoPlayerController.this, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (isReleased)
                                            return;
                                        if (wasPlaying) {
                                            onSeekTo(0);
                                        }
                                    }
                                });
                            }
                            break;
                        }
                    }
                });
        gestureOverlay.show(view, 0);
    }

    /**
     * Only audio tracks are listed. Row 0 is "None"; each later row maps through tracks to the
     * track's index in the full trackInfo array.
     */
    public void showAudioTrackDialog() {
        final ITrackInfo[] trackInfo = videoView.getTrackInfo();
        if (trackInfo != null) {
            final List<String> subtitleList = new ArrayList<>(trackInfo.length);
            int i = 0;
            int selectedIndex = 0;

            subtitleList.add(activity.getString(R.string.none));

            int currentTrack = videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);

            String audioTrack = activity.getString(R.string.audio_track);
            // Maps dialog row to trackInfo index, with row 0 mapped to -1. For trackInfo [video,
            // audio, audio] this gives {0:-1, 1:1, 2:2}.
            final TreeMap<Integer, Integer> tracks = new TreeMap<>();
            tracks.put(i, -1);

            int m = 0;
            i = 1;
            for (ITrackInfo track : trackInfo) {
                if (track.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    // m counts every track type, so it is compared with the selected track index;
                    // i counts only listed audio rows.
                    if (currentTrack == m)
                        selectedIndex = i;
                    tracks.put(i, m);
                    subtitleList.add(String.format(Locale.ENGLISH, "%s #%d - %s", audioTrack, i,
                            MediaStoreHelper.getLanguageLabel(track.getLanguage())));
                    i++;
                }
                m++;
            }
            // The dialog opens only when at least one audio track exists besides "None"; otherwise
            // a toast is shown.
            if (subtitleList.size() > 1) {
                final boolean wasPlaying = canSeek();
                final int finalI = selectedIndex;
                final boolean multiple = subtitleList.size() > 2;
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.select_audio_track)
                        .setSingleChoiceItems(subtitleList.toArray(new String[subtitleList.size()]), selectedIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                if (isReleased)
                                    return;
                                // Picking the row already selected cancels, which runs the cancel
                                // listener and resumes playback if it was playing.
                                if (finalI == i) {
                                    dialog.cancel();
                                    return;
                                }
                                // The current audio track is deselected even when "None" is
                                // picked, leaving no audio track selected.
                                if (currentTrack != -1) {
                                    videoView.deselectTrack(currentTrack);
                                }
                                if (i != 0) {
                                    videoView.selectTrack(tracks.get(i));
                                    if (isFullscreenEnabled) {
                                        videoView.setVolume(0);
                                    }
                                    if (multiple) {
                                        layoutHeight = i;
                                    }
                                }
                                if (wasPlaying) {
                                    onSeekTo(1 << 1);
                                }
                                // A savedVolume other than the default 10 is applied again after
                                // the switch. The field is reset to 10 first and the kept value is
                                // passed on.
                                if (savedVolume != 10) {
                                    int keep = savedVolume;
                                    savedVolume = 10;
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
                                    onSeekTo(0);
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
     * Brightness and volume share one layout; each mode hides the other's row by child index, so
     * this depends on the child order in dialog_brightness_volume.
     */
    public void showAdjustPopup(boolean brightness) {
        playerControls.hide();
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_brightness_volume, null);

        // The popup is focusable, so it takes touches and the back key until dismissed. The
        // dismiss listener brings the player controls back.
        final PopupWindow popupWindow = new PopupWindow(view, DimensionUtils.dpToPx(activity, 328), ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
            viewGroup.getChildAt(2).setVisibility(View.GONE);
            SeekBar slider = (SeekBar) view.findViewById(R.id.brightness_seekbar);
            final TextView value = (TextView) view.findViewById(R.id.brightness_value);
            ImageView icon = (ImageView) view.findViewById(R.id.btightness_icon);
            icon.setAlpha(0.6f);
            slider.setMax(100);
            // A screenBrightness set in 0..1 is scaled to the slider's 0..100 range, e.g. 0.45
            // becomes 45.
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

                    // Keeps brightness within 0.01..1, so slider 0 gives a dim screen rather than
                    // 0, and the value never goes negative, which would hand control back to the
                    // system setting.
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

            // The slider covers twice the system range. The upper half is boost, e.g. maxVolume 15
            // gives 0..30, and 22 means system volume 15 plus 7 boost steps.
            int maxVolume = this.maxVolume << 1;
            slider.setMax(maxVolume);
            // Reads the system volume first so changes made with the hardware keys show on the
            // slider.
            syncVolumeFromSystem();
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
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        brightnessButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
    }

    public void showTimerPopup() {
        final boolean wasPlaying = canSeek();
        playerControls.hide();
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_timer_layout, null, false);
        // Row order must match the switch cases in the click listener: 0 off, 1 to 4 fixed
        // minutes, 5 stop at the end of the video.
        final String[] items = {
                activity.getString(R.string.off),
                String.format(Locale.ENGLISH, "%d "+activity.getString(R.string.minutes), 15),
                String.format(Locale.ENGLISH, "%d "+activity.getString(R.string.minutes), 30),
                String.format(Locale.ENGLISH, "%d "+activity.getString(R.string.minutes), 45),
                String.format(Locale.ENGLISH, "%d "+activity.getString(R.string.minutes), 60),
                activity.getString(R.string.timer_stop_end)
        };
        timerPopup = new PopupWindow(view, DimensionUtils.dpToPx(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT, true);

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
                        isBoosting = true;
                        // Remaining playback time in milliseconds. At 10 minutes of a 25-minute
                        // video this is 15 minutes.
                        startSleepTimer(getDuration() - savePosition(), true);
                        break;

                    // Turning the timer off dismisses the popup here, because startSleepTimer,
                    // which does that for the other rows, is not called.
                    case 0:
                        MyApplication.myApplication().cancelCountDown();
                        MyApplication.myApplication().setTimerRunning(false);
                        if (timerPopup != null)
                            timerPopup.dismiss();
                        isBoosting = false;
                        remainingTimeLabel.setVisibility(View.GONE);
                        subtitleButton.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });
        timerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isReleased)
                    return;
                // canSeek() was read before the popup opened, so playback resumes only if it was
                // playing then.
                if (wasPlaying) {
                    onSeekTo(0);
                }
                playerControls.show();
            }
        });
        timerPopup.setBackgroundDrawable(new ColorDrawable());
        timerPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        controlsContainer.setVisibility(View.INVISIBLE);
    }

    public void startSleepTimer(final long timeout, boolean isReal) {
        // Any running countdown is cancelled first, so only one timer is ever active.
        MyApplication.myApplication().cancelCountDown();
        MyApplication.myApplication().setTimerRunning(true);

        // In end-of-video mode only the label is set; no countdown is started here.
        if (isReal) {
            isBoosting = true;
            // Minutes are not wrapped at 60, e.g. 90000 ms shows "01:30" and 3600000 ms shows
            // "60:00".
            remainingTimeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                    timeout / 60_000,
                    (timeout / 1000) % 60));
        } else {
            isBoosting = false;
            // The countdown starts on the main thread and is skipped if the controller was
            // released before the post ran.
            MyApplication.myApplication().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isReleased)
                        return;
                    MyApplication.myApplication().startCountDown(timeout);
                }
            });
        }

        if (timerPopup != null)
            timerPopup.dismiss();
        remainingTimeLabel.setVisibility(View.VISIBLE);
        subtitleButton.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTick(ProgressState state) {
        // An enabled state hides the label and brings back the subtitle button; playback is
        // stopped and finished only if canSeek() is true.
        if (state.enabled) {
            remainingTimeLabel.setVisibility(View.GONE);
            subtitleButton.setVisibility(View.VISIBLE);
            if (canSeek()) {
                activity.setPlaying(false);
                activity.stopPlayback();
                activity.finishPlayback();
            }
        } else {
            remainingTimeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                    state.timestamp / 60_000,
                    (state.timestamp / 1000) % 60));
        }
    }

    /**
     * Splits a combined level into system volume plus boost. With maxVolume 15, level 20 sets the
     * stream to 15 and boost to 5; level 10 clears any boost and sets the stream to 10.
     */
    public void setVolumeLevel(int level) {
        if (isFullscreenEnabled) {
            toggleMute();
        }
        if (level > maxVolume) {
            applyVolumeBoost(level - maxVolume);
            level = this.maxVolume;
        } else if (boostLevel != 0)
            applyVolumeBoost(0);

        // Skips the AudioManager call when the stream already holds this level.
        if (currentVolume != level) {

            // Without a headset the volume is set silently first. With a headset, or when that
            // throws, it is retried with the system volume UI shown.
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
                try {
                    // Last attempt with another flag value. currentVolume changes only when a call
                    // succeeds; if all fail the error is logged and the cached level stays as it
                    // was.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 512);
                    currentVolume = level;
                } catch (SecurityException e1) {
                    LogEvents.logFlagEvent("ChangeVolumeError", e1.getLocalizedMessage(), false);
                }
            }
        }
    }

    public void syncVolumeFromSystem() {
        int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume != systemVolume) {
            currentVolume = systemVolume;
            // Boost applies only while the system stream is at maximum, so an outside change to
            // any other level clears it.
            if (boostLevel != 0 && systemVolume != maxVolume) videoView.setVolumeGain(boostLevel = 0);
        }
    }

    private void updateVolumeDisplay(int level) {
        if (level > maxVolume) {
            repeatLabel.setText(String.valueOf(maxVolume));
            boostValueText.setVisibility(View.VISIBLE);
            boostValueText.setText("+" + (level - maxVolume));
            nightModeLabel.setText(R.string.volume_boost);
        } else {
            if (level == 0) {
                repeatLabel.setText(R.string.off);
            } else {
                repeatLabel.setText(String.valueOf(level));
            }
            boostValueText.setVisibility(View.GONE);
            nightModeLabel.setText(R.string.volume);
        }
        nightModeLabel.append(" :");

        volumeIcon.setImageResource(level == 0 ? R.drawable.ic_mute : R.drawable.ic_sound);
        brightnessBox.setVisibility(View.GONE);
        brightnessIndicator.setVisibility(View.GONE);
        topOverlay.setVisibility(View.VISIBLE);
        bottomOverlay.setVisibility(View.VISIBLE);
        // The secondary bar shows the system part and the primary bar the boost part. Level 20
        // with maxVolume 15 gives secondary 15, primary 5 and the text "15" with "+5".
        if (level > maxVolume) {
            loadingBar.setSecondaryProgress(maxVolume);
            loadingBar.setProgress(level - maxVolume);
        } else {
            loadingBar.setSecondaryProgress(level);
            loadingBar.setProgress(0);
        }
    }

    // Amplifies playback above the system maximum, clamped to at most maxVolume extra steps
    public void applyVolumeBoost(int level) {
        // Limits boost to 0..maxVolume, so the gain passed on stays within 1..2. Level 5 with
        // maxVolume 15 gives 5/15 + 1 ≈ 1.33.
        if (level > maxVolume)
            level = maxVolume;
        if (level < 0)
            level = 0;
        // Gain is sent only on a change, and boostLevel is updated in the same expression.
        if (boostLevel != level) {
            videoView.setVolumeGain((float) (boostLevel = level) / maxVolume + 1);
        }
    }
}
