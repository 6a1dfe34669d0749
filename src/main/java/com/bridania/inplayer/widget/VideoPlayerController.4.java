package com.bridania.inplayer.widget;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridania.inplayer.bean.VideoPlayListBean;

import defaults.LogEvents;
import defaults.downloader.inplayer.StateListener;
import defaults.downloader.inplayer.MediaSessionManager;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.DialogUtils;
import defaults.filehider.MediaFileUtils;
import defaults.filehider.FullscreenController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.content.RecentMediaStorage;
import vault.videolocker.galleryvault.subtitle.SubtitleCursor;
import vault.videolocker.galleryvault.subtitle.SubtitleTouchHandler;
import vault.videolocker.galleryvault.subtitle.SubtitleTrackController;
import vault.videolocker.galleryvault.subtitle.SubtitleTextView;
import vault.videolocker.galleryvault.widget.PopupMenu2;

public class VideoPlayerController implements DialogUtils.TextProvider, MediaSessionManager.PlayerCallback, PlayerController {
   private StateListener callback;

    public String videoPath;
    public String displayName;
    private String currentTitle;


    public int playState = 300;

    private int decoderChoice = 0;

    public final XVideoView videoView;

    public boolean isReleased;

    public ArrayList<VideoPlayListBean> playList;
    public int playListIndex;

    private final ViewFinder layoutHelper;
    public final TextView hintText;
    public final Context context;
    public final PlayerActivity activity;


    public boolean isFromOtherApp;
    public boolean autoStartPending;
    public int savedPosition;
    private String playListName;
    public boolean isStreaming;
    public boolean isUserInteracted = false;
    public boolean isSeeking;
    private boolean hideSkipButton;
    private final View contentView;
    private PopupMenu2 gestureOverlay;

    private RecentMediaStorage recentStorage;
    private RecentMediaStorage.ExInfo mediaInfo;
    private final ImageView backButton;
    private final ImageView nextIcon;
    public final View loadingView;
    public boolean canRetryOnError;
    private final ImageView centerPlayButton;
    private final ImageView lockIcon;
    private final View topBar;
    private final View bottomBar;
    private final View processPanel;
    private final View controlsContainer;
    private TouchHandler touchListener;

    private final View extraControls;

    private final ImageView brightnessButton;

    private String lastPlayedPath = null;
    public HashMap<String, String> extraHeaders = null;

    private final ImageView thumbImage;

    public FullscreenController playerControls;

    public boolean canSeek;
    private int screenOrientation;
    public boolean controlsVisible;
    private boolean isInitialized;
    public String mediaPath;
    public String mediaTitle;

    public SubtitleTrackController playbackController;
    public SubtitleCursor subtitleController;
    public SubtitleTextView subtitleTextView;
    private SubtitleTouchHandler subtitleStyle;

    public int layoutWidth = -2;
    public int layoutHeight = -1;
    public int layoutMargin = -2;

    private boolean isFullscreenPending;

    private boolean decoderChanged = false;

    public VideoPlayerController playVideo(String videoPath) {
        if (recentStorage == null) {
            recentStorage = new RecentMediaStorage(context);
        }
        recentStorage.touchRecent(screenOrientation, videoPath, System.currentTimeMillis());
        // Subtitle state is cleared only when the path changes, so replaying the same path keeps
        // the loaded subtitle cursor.
        if (!TextUtils.equals(this.videoPath, videoPath)) {
            subtitleController = null;
            subtitleTextView.setText(null);
            hideSubtitleAdjust();
        }
        this.videoPath = videoPath;
        prepareSource();
        // canRetryOnError is computed inside prepareSource, so this check must come after that
        // call.
        if (canRetryOnError) {
            messageHandler.obtainMessage(8).sendToTarget();
            showHint();
        }
        // The global decoder preference is applied first so that the per-file decoderMode below
        // can override it, and the lastPlayedPath check after that overrides both by forcing
        // software decoding. Keep this order.
        boolean useSwDecoder = SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_())
                .getInt("DefaultDecoder", 0) == 1;
        videoView.setUseSw(useSwDecoder);
        // The style is reset before the per-file and global values below are applied.
        subtitleStyle.reset();
        playbackController = new SubtitleTrackController(videoView);
        String finalName = displayName;
        // Remote sources get no sidecar subtitle lookup. A path remembered in mediaInfo still
        // replaces this below.
        String subtitlePath = canRetryOnError ? null : SubtitleCursor.findSubtitlePath(videoPath, finalName);
        boolean subEnabled = true;
        int subShift = 0;
        if (mediaInfo != null) {
            subEnabled = mediaInfo.subtitleEnabled;
            if (mediaInfo.subtitlePath != null) {
                subtitlePath = mediaInfo.subtitlePath;
                subShift = mediaInfo.subtitleDelay;
            }


            // Forget a remembered subtitle file that no longer exists
            if (mediaInfo.subtitleTrack == -1 && subEnabled && !MediaFileUtils.fileExists(subtitlePath)) {
                subtitlePath = null;
                mediaInfo.subtitleTrack = -2;
                subShift = 0;
            }
            // A track of -1 turns off embedded tracks in favour of a file. A value of 0 or more
            // selects that embedded track. A value of -2, set just above, matches neither branch.
            if (mediaInfo.subtitleTrack == -1) {
                playbackController.disable();
                layoutWidth = -1;
                mediaPath = videoPath;
            } else if (mediaInfo.subtitleTrack >= 0) {
                setLayoutWidth(videoPath, mediaInfo.subtitleTrack);
            }
            subtitleStyle.setSizeAndPosition(mediaInfo.subtitleTextSize, mediaInfo.subtitlePosition);
            if (mediaInfo.layoutHeight >= 0) {
                setLayoutMargin(videoPath, mediaInfo.layoutHeight);
            }
            if (mediaInfo.decoderMode != -1) {
                boolean useSw = mediaInfo.decoderMode == 1;
                videoView.setUseSw(useSw);
            }
        }
        // When this flag is set, the last global subtitle size and position override the per-file
        // values applied above. They are used only when both are positive, so the -1 defaults mean
        // nothing was saved. saveProgress writes them.
        if (SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_())
                .getBoolean("yw1w9Q6K", false)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_());
            int textSize = settings.getInt("subTextSize", -1);
            float position = settings.getFloat("subPosition", -1);
            if (textSize > 0 && position > 0)
                subtitleStyle.setSizeAndPosition(textSize, position);
        }

        // This match ignores case and wins over every earlier decoder choice, so replaying that
        // path always uses software decoding.
        if (lastPlayedPath != null && lastPlayedPath.equalsIgnoreCase(this.videoPath)) {
            videoView.setUseSw(true);
        }

        loadSubtitle(subtitlePath, true, subEnabled, subShift);
        // These are reset after loading so that saveProgress writes layoutHeight and decoderMode
        // only if they change during this playback. With -1 the layoutHeight write is skipped, and
        // with false the decoderMode write is skipped.
        layoutHeight = -1;
        decoderChanged = false;
        return this;
    }

    private void setLayoutWidth(String mediaPath, int layoutWidth) {
        this.layoutWidth = layoutWidth;
        this.mediaPath = mediaPath;
    }

    private void setLayoutMargin(String mediaTitle, int layoutMargin) {
        this.layoutMargin = layoutMargin;
        this.mediaTitle = mediaTitle;
    }

    public VideoPlayerController setSavedPosition(int position) {
        this.savedPosition = position;
        return this;
    }

    public VideoPlayerController setPlayList(String listName, ArrayList<VideoPlayListBean> list, int startIndex) {
        // A null or empty list is ignored, which leaves the previous playlist and next icon
        // unchanged. startIndex is not range-checked here, and saveProgress checks it before each
        // use.
        if (list != null && !list.isEmpty()) {
            nextIcon.setVisibility(View.VISIBLE);
            nextIcon.setOnClickListener(clickListener);
            playList = list;
            playListName = listName;
            playListIndex = startIndex;
            if (loadingView != null) {
                TextView countText = loadingView.findViewById(R.id.play_list_count);
                TextView nameText = loadingView.findViewById(R.id.play_list_name);
                nameText.setText(listName);
                countText.setText(String.valueOf(list.size()));
            }
        }
        return this;
    }

    public VideoPlayerController setSourceId(int id) {
        screenOrientation = id;
        return this;
    }

    public VideoPlayerController setResumeInfo(RecentMediaStorage.ExInfo info) {
        mediaInfo = info;
        return this;
    }

    public VideoPlayerController startPlayback() {
        // Streams always open at 0 and ignore savedPosition, which savePosition sets to -1 for
        // them.
        if (isStreaming) {
            videoView.openSource(videoPath, extraHeaders);
            videoView.seekTo(0);
        } else if (isFullscreenPending || playState == 299) {
            videoView.setRender(2);
            videoView.openSource(videoPath, extraHeaders);
            videoView.seekTo(savedPosition);
            // Clearing the flag means later calls only resume with start() and do not reopen the
            // source.
            isFullscreenPending = false;
        }

        if (!canRetryOnError) {
            resetOverlays();
        }
        activity.setPlaying(true);
        activity.hideSystemUi();
        activity.keepScreenOn();
        videoView.start();
        return this;
    }

    public VideoPlayerController setTitle2(String name) {
        displayName = name;
        layoutHelper.findView(R.id.app_video_title).setText2(name);
        return this;
    }

    public VideoPlayerController setSubTitle(String subtitle) {
        currentTitle = subtitle;
        return this;
    }

    private void prepareSource() {
        updateSourceFlags();

        isSeeking = false;
        hideSeekThumb();
        touchListener.touchLocked = true;
        // Seeking is allowed only for absolute local paths that do not end in "rmvb", compared in
        // lower case. Locale.ENGLISH keeps lower-casing independent of the device language.
        canSeek = videoPath != null && !videoPath.isEmpty() && videoPath.charAt(0) == '/' && !videoPath.toLowerCase(Locale.ENGLISH).endsWith("rmvb");
        if (canSeek) {
            thumbImage.setImageDrawable(null);
        }
        // The position is read while the view is still playing, before stopPlayback runs.
        if (videoView.isPlaying()) {
            savePosition();
            videoView.stopPlayback(false);
        }
        // This makes the next startPlayback reopen the source and seek to savedPosition instead of
        // only resuming.
        isFullscreenPending = true;
    }

    public void pausePlayback(boolean saveSeek) {
        playState = 304;
        if (saveSeek && videoView.isPlaying()) {
            savePosition();
        }
        videoView.pause();
    }

    public void applyHeaders() {
        if (videoPath != null && videoView != null) {
            int pos = videoView.getCurrentPosition();
            // Progress is saved only for a position above 0, so a release before playback starts
            // does not overwrite the stored position.
            if (pos > 0) {
                saveProgress(pos);
            }
        }
        if (videoView != null) {
            autoStartPending = false;
            videoView.releaseResources();
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(5);
        }
    }

    public void onPathReset(String path) {
        // This acts only when the reset path is the current video.
        if (TextUtils.equals(videoPath, path)) {
            if (videoView != null) {
                videoView.seekTo(0);
            }
            playerControls.show();
            resetHideTimer();
        }
    }

    /**
     * Streams store -1 because they have no resumable position.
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

    public VideoPlayerController setRepeatPlaylist(boolean enabled) {
        isInitialized = enabled;
        return this;
    }

    public VideoPlayerController setRepeatSingle(boolean enabled) {
        isFromOtherApp = enabled;
        return this;
    }

    public long getDuration() {
        return videoView.getDuration();
    }

    private void updateSourceFlags() {
        if (!isFromOtherApp) {
            canRetryOnError = false;
            isStreaming = false;
            return;
        }
        isStreaming = videoPath != null && videoPath.startsWith("rtmp://");
        canRetryOnError = videoPath != null && !videoPath.startsWith("/") &&
                !videoPath.startsWith("file://") && !videoPath.startsWith("content:");
        setUrlLabelVisible(canRetryOnError);
    }

    public VideoPlayerController setLockVisible(boolean visible) {
        lockIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
        return this;
    }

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

    private VideoPlayerController setControlsVisible(boolean animate, boolean visible) {
        controlsVisible = visible;
        if (controlsVisible) {
            // After a user interaction the hidden views are restored and the flag is cleared.
            // Otherwise the toolbar layout is recomputed.
            if (!isUserInteracted) {
                updateToolbarLayout();
            } else {
                controlsContainer.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                brightnessButton.setVisibility(View.VISIBLE);
                extraControls.setVisibility(View.VISIBLE);
                isUserInteracted = false;
            }
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            if (isStreaming) {
                processPanel.setVisibility(View.INVISIBLE);
            } else {
                processPanel.setVisibility(View.VISIBLE);
            }
            if (callback != null) {
                callback.onPlayStateChanged(true);
            }
            // hideSkipButton always wins over the playback state when deciding whether the center
            // button shows.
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
            // Message 1 is posted only while the controls are shown and is removed when they hide,
            // so it never stays queued after hiding.
            messageHandler.sendEmptyMessage(1);
        } else {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            // While hidden, the center button shows only for a paused, non-streaming video that is
            // really not playing.
            if (!isStreaming && playState == 304 && !videoView.isPlaying()) {
                if (hideSkipButton) {
                    centerPlayButton.setVisibility(View.GONE);
                } else {
                    centerPlayButton.setVisibility(View.VISIBLE);
                }
            } else {
                centerPlayButton.setVisibility(View.GONE);
            }
            messageHandler.removeMessages(1);
            if (callback != null) {
                callback.onPlayStateChanged(false);
            }
        }
        return this;
    }

    public void showToolsMenu(final View anchor) {

        hidePlaylist(true);
        gestureOverlay = new PopupMenu2(activity, new String[]{activity.getString(R.string.decoder), activity.getString(R.string.audio), activity.getString(R.string.subtitle), activity.getString(R.string.others)}, 1);
        gestureOverlay.setOnItemSelectedListener(new PopupMenu2.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selected, int row, int column) {
                // A selection can arrive after the player has been released, so it is ignored
                // then.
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
        gestureOverlay.show(anchor, 0);
    }


    public void showDecoderDialog() {
        decoderChoice = videoView.isHardwareDecoder() ? 0 : 1;
        LogEvents.logTypedEvent("PlayPage", "Decoder");
        // Seekability is captured when the dialog opens and used on dismiss to restart from 0.
        final boolean seek = canSeek();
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
                    onSeekTo(0);
                }
            }
        }).show();
    }

    private void setUrlLabelVisible(boolean visible) {
        hintText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The position is clamped to the duration, so 125000 with a duration of 120000 is stored as
     * 120000.
     */
    private void saveProgress(long position) {
        long duration = getDuration();
        if (videoPath != null) {
            if (recentStorage == null) {
                recentStorage = new RecentMediaStorage(context);
            }

            if (position > duration) {
                position = duration;
            }

            boolean isNewInfo = false;
            // A new ExInfo is also attached to the current playlist item, but only when the index
            // is within bounds.
            if (mediaInfo == null) {
                mediaInfo = new RecentMediaStorage.ExInfo();
                isNewInfo = true;
                if (playList != null && playListIndex >= 0 && playListIndex < playList.size()) {
                    playList.get(playListIndex).extraInfo = mediaInfo;
                }
            }

            if (subtitleController != null || (playbackController != null && playbackController.isEnabled())) {
                // The track is recorded as -1 when only an external subtitle file is active.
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

                // This stores the last used subtitle style globally. playVideo reads it back when
                // its flag is on.
                PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplicationContext_())
                        .edit().putFloat("subPosition", mediaInfo.subtitlePosition)
                        .putInt("subTextSize", mediaInfo.subtitleTextSize)
                        .apply();
            } else {
                // With no subtitle at all, the track, position and size are reset to -1.
                // subtitleEnabled is set only on a new record, so an earlier choice to disable
                // subtitles is kept.
                if (isNewInfo) {
                    mediaInfo.subtitleEnabled = true;
                }
                mediaInfo.subtitlePath = null;
                mediaInfo.subtitleDelay = 0;
                mediaInfo.subtitleTrack = -1;
                mediaInfo.subtitlePosition = -1;
                mediaInfo.subtitleTextSize = -1;
            }

            if (layoutHeight >= 0) {
                mediaInfo.layoutHeight = layoutHeight;
            }
            if (decoderChanged) {
                mediaInfo.decoderMode = videoView.isHardwareDecoder() ? 0 : 1;
            }

            // The mode is 2 when isFromOtherApp is set, else 1 when isInitialized is set, else 0.
            // isFromOtherApp takes precedence.
            recentStorage.saveRecord(screenOrientation, videoPath, position, duration,
                    isFromOtherApp ? 2 : (isInitialized ? 1 : 0),
                    mediaInfo);
        }

        // This runs even when videoPath is null, in which case mediaInfo may be null. dateModified
        // and size hold the position and duration here.
        if (playList != null && playListIndex >= 0 && playListIndex < playList.size()) {
            VideoPlayListBean item = playList.get(playListIndex);
            item.dateModified = position;
            item.size = duration;
            item.extraInfo = mediaInfo;
        }
    }

}
