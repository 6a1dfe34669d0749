package com.bridania.inplayer.widget;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridania.inplayer.bean.VideoPlayListBean;

import defaults.LogEvents;
import defaults.downloader.inplayer.MediaSessionManager;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.DialogUtils;
import defaults.filehider.FullscreenController;
import defaults.filehider.MessageHelper;
import defaults.filehider.ScreenUtils;
import defaults.filehider.CloseUtils;
import java.util.ArrayList;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.subtitle.SubtitleDownloader;
import vault.videolocker.galleryvault.subtitle.SubtitleCursor;
import vault.videolocker.galleryvault.subtitle.SubtitlePersonalityPanel;
import vault.videolocker.galleryvault.subtitle.SubtitleTouchHandler;
import vault.videolocker.galleryvault.subtitle.SubtitleTrackController;
import vault.videolocker.galleryvault.subtitle.SubtitleSelectorFragment;
import vault.videolocker.galleryvault.subtitle.SubtitleTextView;

public class VideoPlayerController implements DialogUtils.TextProvider, MediaSessionManager.PlayerCallback, SeekListener {
    public String videoPath;
    public String displayName;
    public boolean isStreaming;
    private boolean isInitialized;
    private int decoderChoice = 0;

    private int repeatMode;
    public ArrayList<VideoPlayListBean> playList;
    public int playState = 300;
    public int savedPosition;
    private boolean isDragging;
    public boolean isReleased;
    public PopupWindow brightnessPopup;
    public String currentSubtitlePath;
    public SubtitleCursor subtitleController;
    public SubtitleTrackController playbackController;
    public boolean isBoosting = false;
    private boolean decoderChanged = false;

    public int savedVolume = 10;

    private SubtitleTouchHandler subtitleStyle;
    private SubtitlePersonalityPanel personalityPanel;
    public boolean canRetryOnError;
    public final PlayerActivity activity;
    public final XVideoView videoView;
    private final LayoutHelper layoutHelper;
    private final ViewGroup panelContainer;
    private final View extraControls;
    public final TextView currentTimeLabel;
    public int playListIndex;
    public SubtitleTextView subtitleTextView;

    public final Context context;
    public FullscreenController playerControls;



    public void loadSubtitle(final String fileName, final boolean isUserSelected,final boolean showPanel, final int defaultDelay) {
        currentSubtitlePath = fileName;
        SubtitleCursor.loadAsync(fileName, new SubtitleCursor.SubtitleLoadListener() {
            @Override
            public void onLoaded(SubtitleCursor.SubtitleTrack current) {
                if(!isReleased && activity!=null && !activity.isFinishing()) {
                    // Loads are asynchronous, so only the result for the most recently requested
                    // path is applied. An older load that finishes late is dropped.
                    if(TextUtils.equals(currentSubtitlePath, current.path)) {
                        if(!isUserSelected) {
                            if(showPanel){
                                // An automatically loaded file shown in the panel replaces the
                                // embedded text track: the embedded track is cleared and its
                                // controller disabled.
                                seekTo(-1, true);
                                if (playbackController != null && playbackController.isEnabled()) {
                                    playbackController.disable();
                                }
                            }

                        }
                        subtitleController = new SubtitleCursor(current, showPanel, defaultDelay);
                    }
                }
            }

            @Override
            public void onLoadFailed(String fileName) {
                if(!isReleased && activity!=null && !activity.isFinishing()) {
                    if(TextUtils.equals(currentSubtitlePath, fileName)) {
                        // The toast is shown only when isUserSelected is false.
                        if(!isUserSelected) {
                            MessageHelper.showCenteredToast(R.string.subtitle_load_failed);
                        }
                        // On failure, currentSubtitlePath falls back to the subtitle still in use,
                        // or to null if none, so it keeps matching what is on screen.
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


    public void showSubtitleMenu(View view) {
        if (playbackController != null) {
            brightnessPopup = playbackController.createMenu(view, subtitleController == null ? null :
                            subtitleController.getPath(),
                    subtitleController != null && subtitleController.isEnabled(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isReleased) {
                                if (brightnessPopup != null) {
                                    brightnessPopup.dismiss();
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
            brightnessPopup.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
            hideSubtitleAdjust();
        }
    }


    public void seekTo(int track, boolean removeCur) {
        if(removeCur) {
            int current = videoView.getTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            // Selecting the track that is already current does nothing.
            if(current == track) {
                return;
            }

            videoView.removeTrack(current);
        }
        videoView.setTrack(track);
        // Track -1 only clears the current track. A real track is followed by a seek to
        // savePosition().
        if(track != -1) {
            videoView.seekTo(savePosition());
        }
    }



    public void showSubtitleSelector() {
        if(playbackController != null) {
            playbackController.showSelectDialog(activity,
                    subtitleController == null ? null : subtitleController.getPath(),
                    subtitleController != null && subtitleController.isEnabled(),
                    new SubtitleTrackController.SubtitleSelectListener() {
                        @Override
                        public void onSubtitleChosen(boolean selectLocal, int track) {
                            if (!isReleased) {
                                // The previous line is cleared so it does not linger across the
                                // switch.
                                subtitleTextView.setText(null);
                                // The two sources are exclusive. Choosing an embedded track
                                // disables the loaded file, and choosing the file clears the
                                // embedded track with -1.
                                if (selectLocal) {
                                    if (subtitleController != null && subtitleController.isEnabled()) {
                                        subtitleController.setEnabled(false);
                                    }
                                    seekTo(track, true);
                                } else {
                                    if (subtitleController != null && !subtitleController.isEnabled()) {
                                        subtitleController.setEnabled(true);
                                    }
                                    seekTo(-1, true);
                                }
                            }
                        }
                    }, this);
        }
    }


    public void openSubtitleFrom() {
        SubtitleSelectorFragment.show2(activity,
                isInitialized ? subtitleController == null ? null : subtitleController.getPath() : videoPath,
                new SubtitleSelectorFragment.SubtitleSelectedListener() {
                    @Override
                    public void onSubtitleSelected(final String fileName) {
                        if (!isReleased) {
                            loadSubtitle(fileName, false, true, 0);
                        }
                    }
                }, this);
    }

    public void downloadSubtitle() {
        if(subtitleDownloader == null) {
            subtitleDownloader = new SubtitleDownloader(activity);
        }
        subtitleDownloader.download(displayName, videoPath, displayName, new SubtitleDownloader.DownloadListener2() {
            @Override
            public void onStart() {
                MessageHelper.showCenteredToast(R.string.subtitle_downloading);
            }

            @Override
            public void onDownloaded(String subPath, String videoName) {
                MessageHelper.showCenteredToast(R.string.subtitle_downloaded);
                // The download is applied only if it belongs to the video still open. A download
                // that finishes after the video changed only shows the toast.
                if(TextUtils.equals(videoName, videoPath)) {
                    loadSubtitle(subPath, false, true, 0);
                }
                // The downloader is released after both success and failure. The next download
                // creates a fresh one through the null check above.
                if(subtitleDownloader != null) {
                    subtitleDownloader.release();
                }
            }

            @Override
            public void onFailed() {
                MessageHelper.showCenteredToast(R.string.subtitle_download_failed);
                if(subtitleDownloader != null) {
                    subtitleDownloader.release();
                }
            }
        }, this);
    }


    public EditText adjustEditText;
    private View adjustLayout = null;

    public SubtitleDownloader subtitleDownloader;

    public void showSubtitleAdjust(){
        if (subtitleController != null) {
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
                                    // Each press posts one message 7 carrying +100 for add and
                                    // -100 for reduce.
                                    messageHandler.obtainMessage(7,
                                            v.getId() == R.id.adjust_add ? 100 : -100, 0).sendToTarget();
                                    v.setPressed(true);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_OUTSIDE:
                                    // Releasing, cancelling or leaving the button removes pending
                                    // message 7, which ends the repeated shift.
                                    messageHandler.removeMessages(7);
                                    v.setPressed(false);
                                    break;
                            }
                        }
                        // Every event is consumed so the button keeps receiving the matching UP or
                        // CANCEL after DOWN.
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
                                float offset = CloseUtils.parseFloatOrDefault(adjustEditText.getText(), Float.NaN);
                                if (!Float.isNaN(offset)) {
                                    // The text box holds seconds and the delay is in milliseconds:
                                    // "1.5" becomes 1500 and "-0.25" becomes -250. Text that does
                                    // not parse leaves the delay unchanged.
                                    subtitleController.setDelay(Math.round(offset * 1000f));
                                }
                            }
                        }
                    }
                });
            }
            // Setting the text also fires afterTextChanged, which writes the same delay back. For
            // example, 1500 ms is shown as "1.5".
            adjustEditText.setText(String.valueOf((float) subtitleController.getDelay() / 1000f));
            adjustLayout.setVisibility(View.VISIBLE);

            scheduleAdjustHide();
        }
    }


    public void scheduleAdjustHide() {
        // Any pending hide is removed first, so only one 10 second countdown runs. A new countdown
        // starts only while the panel is visible.
        messageHandler.removeMessages(6);
        if (adjustLayout != null && adjustLayout.getVisibility() == View.VISIBLE) {
            messageHandler.sendEmptyMessageDelayed(6, 10000L);
        }
    }


    public void hideSubtitleAdjust() {
        // A pending auto-hide is removed so it cannot fire after the panel was closed by hand.
        messageHandler.removeMessages(6);
        if (adjustLayout != null) {
            adjustLayout.setVisibility(View.GONE);
        }
        if(adjustEditText != null) {
            // The soft keyboard opened for the delay field is dismissed along with the panel.
            InputMethodManager imm = (InputMethodManager)
                    adjustEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(adjustEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public void turnOffSubtitle() {
        subtitleTextView.setText(null);
        // An enabled embedded track takes precedence. Otherwise the loaded file is switched off.
        if (playbackController != null && playbackController.isEnabled()) {
            playbackController.setEnabled(false);
            videoView.removeTrack(playbackController.getSelectedTrackIndex());
        } else if (subtitleController != null) {
            subtitleController.setEnabled(false);
        }
    }


    public void turnOnSubtitle() {
        // The embedded track is used if it was enabled, or if no file is loaded and the video has
        // tracks. Otherwise the loaded file is switched back on.
        if (playbackController != null && (playbackController.isEnabled() || subtitleController == null && playbackController.hasTracks())) {
            playbackController.setEnabled(true);
            // removeCur is false, so no current track is removed before the first track is set.
            seekTo(playbackController.getFirstTrackIndex(), false);
        } else if (subtitleController != null) {
            subtitleController.setEnabled(true);
        }
    }


    public void showPersonalityPanel() {
        if(personalityPanel == null) {
            personalityPanel = new SubtitlePersonalityPanel(subtitleStyle, this);
        }
        personalityPanel.show(activity, panelContainer, clickListener);
    }

    public void setPlayerMode(int mode) {
        if (decoderChoice != mode) {
            decoderChanged = true;
            decoderChoice = mode;
            // The position is read before the decoder changes, and the source is prepared again
            // from it.
            int curPos = videoView.getCurrentPosition();
            applyHeaders();
            // Decoder choice 1 selects the software decoder. Any other value does not.
            videoView.setUseSw(decoderChoice == 1);
            setSavedPosition(curPos);
            prepareSource();
            messageHandler.sendEmptyMessage(5);
        }
    }

    public void setPlaybackSpeed(int val) {
        // Re-applying the same speed is skipped.
        if (savedVolume != val) {
            savedVolume = val;
            // savedVolume holds the speed in tenths, so 15 plays at 1.5x.
            videoView.setSpeed((float) val / 10f);
        }
    }

    /**
     * This hides the panel when one exists and returns whatever hide() reports. It is false when
     * no panel was created.
     */
    public boolean isPersonalityShowing() {
        if (personalityPanel != null) {
            return personalityPanel.hide();
        }
        return false;
    }


    public void showSpeedPanel() {
        // The controls stay hidden while the speed panel is open, and the dismiss listener shows
        // them again.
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
        // The panel takes the shorter screen side less 16 dp on each side, so it fits in either
        // orientation. At 3x density on a 1080 px side that is 1080 - 96 = 984 px.
        int panelWidth = Math.min(screen.x, screen.y) - (ScreenUtils.dpToPx(context, 16) << 1);
        final int thum_width = ScreenUtils.dpToPx(context, 40);
        final int padding = ScreenUtils.dpToPx(context, 24);
        // The track width is the panel width less 24 dp of padding on each side, e.g. 984 - 144 =
        // 840 px at 3x density.
        final float trackWWidth = (panelWidth - (padding << 1));
        // The 10, 15 and 20 markers each get this left margin, so marker plus margin spans a third
        // of the track. With a track of 840 px and a 120 px thumb, the margin is 280 - 120 = 160
        // px.
        int totalMargin = (Math.round(trackWWidth / 3) - thum_width);

        speedView.findViewById(R.id.speed_panel_layout).getLayoutParams().width = panelWidth;
        final View currentSpeedLayout = speedView.findViewById(R.id.current_speed_layout);
        final TextView textView = ((TextView) currentSpeedLayout.findViewById(R.id.current_speed));
        // The label sits over the seek bar thumb: it moves (savedVolume - 5) / 15 of the track
        // width, minus half a thumb, plus the side padding. With trackWWidth 840 px, thumb 120 px,
        // padding 72 px and savedVolume 10, that is round(280 - 60) + 72 = 292 px.
        currentSpeedLayout.setPadding(Math.round((savedVolume - 5) / 15f * trackWWidth - ((float) thum_width) / 2) + padding, 0, 0, 0);
        textView.setText(String.valueOf((float) savedVolume / 10));
        final SeekBar seekBar = (SeekBar) speedView.findViewById(R.id.speed_seekBar);
        // Progress is savedVolume - 5. The buttons set 5, 10, 15 and 20, which is progress 0 to
        // 15, the same span the padding formula divides by.
        seekBar.setProgress(savedVolume - 5);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isReleased) {
                    if (fromUser) {
                        setPlaybackSpeed(progress + 5);
                    }
                    currentSpeedLayout.setPadding(Math.round((savedVolume - 5) / 15f * trackWWidth - ((float) thum_width) / 2) + padding, 0, 0, 0);
                    textView.setText(String.valueOf((float) savedVolume / 10));
                    currentTimeLabel.setText(String.valueOf((float) savedVolume / 10) + "x");
                    currentTimeLabel.setVisibility(savedVolume == 10 ? View.GONE : View.VISIBLE);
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
        speed_5.setTag(5);
        speed_10.setTag(10);
        speed_15.setTag(15);
        speed_20.setTag(20);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isReleased) {
                    setPlaybackSpeed((Integer) v.getTag());
                    seekBar.setProgress((Integer) v.getTag() - 5);
                }
            }
        };
        speed_5.setOnClickListener(clickListener);
        speed_10.setOnClickListener(clickListener);
        speed_15.setOnClickListener(clickListener);
        speed_20.setOnClickListener(clickListener);
        speedView.findViewById(R.id.panel_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isReleased) {
                    popupWindow.dismiss();
                }
            }
        });
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        extraControls.setVisibility(View.INVISIBLE);
    }


    public void cycleSortMode() {
        // repeatMode cycles 0, 1, 2, 3 and wraps to 0. The new value is saved straight away with
        // an asynchronous apply().
        if (++repeatMode > 3) {
            repeatMode = 0;
        }
        updateRepeatIcon(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sKrMspmkr", repeatMode);
        editor.apply();
    }

    public void handlePlayerError(int info) {
        // Events that arrive after release are ignored.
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
            // All listed errors and 299 put the player in state 299 and show the same message.
            case 299:
                playState = 299;
                resetOverlays();
                if (isStreaming) {
                    showError(activity.getResources().getString(R.string.small_problem));
                } else {
                    showError(activity.getResources().getString(R.string.small_problem));
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            case 301:
                playState = 301;
                resetOverlays();
                // The message 8 retry and hint are sent only when canRetryOnError is set.
                if (canRetryOnError) {
                    showHint();
                    messageHandler.obtainMessage(8).sendToTarget();
                }
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case 302:
            case 303:
            case 304:
                // State 304 is kept once reached, and every other event in this group sets 303.
                if (playState == 304) {
                    playState = 304;
                } else {
                    playState = 303;
                }
                resetOverlays();
                break;
            case 305:
                // Playback completed: finish, or move on within the play list by repeat mode.
                playState = 305;
                // The finished video is saved with Long.MAX_VALUE, and the start position is reset
                // to 0 for what plays next.
                saveProgress(Long.MAX_VALUE);
                savedPosition = 0;
                hideTopAndBottomOverlays();
                // While isBoosting is set, completion always ends playback and stops the timer,
                // with no move to another item.
                if (isBoosting) {
                    isBoosting = false;
                    MyApplication.myApplication().setTimerRunning(false);
                    isDragging = true;
                    activity.finishPlayback();
                    break;
                }
                if (playList != null) {
                    int mode = repeatMode;
                    // Mode 2 replays the current index. Other modes advance, and mode 0 advances
                    // only while the "playNext" preference is true, which is its default.
                    if (mode == 2) {
                        if (playIndex(playListIndex, false)) {
                            break;
                        }
                    } else if ((mode != 0
                            || SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_())
                            .getBoolean("playNext", true)) && playNext(false)) {
                        break;
                    }
                }
                // Playback finishes when there is no play list or when playIndex or playNext
                // returned false.
                isDragging = true;
                activity.finishPlayback();
                break;
        }
    }
}
