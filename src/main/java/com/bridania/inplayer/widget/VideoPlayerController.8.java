package com.bridania.inplayer.widget;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bumptech.glide.Glide;

import defaults.LogEvents;
import defaults.downloader.inplayer.MediaSessionManager;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.AppUtils;
import defaults.filehider.UiConstants;
import defaults.filehider.VideoThumbnailDecoder;
import defaults.filehider.DialogUtils;
import defaults.filehider.IoUtils;
import defaults.filehider.MediaStoreHelper;
import defaults.filehider.FullscreenController;
import defaults.filehider.MessageHelper;
import defaults.filehider.SeekCalculator;
import defaults.filehider.CloseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.application.MyApplication;

public class VideoPlayerController implements DialogUtils.TextProvider, MediaSessionManager.PlayerCallback, SeekListener {

    /**
     * Indexes UiConstants.RATIO_ICONS. It is refreshed from the video view each time an item
     * plays.
     */
    private int aspectModeIndex = 0;
    // 0 = order, 1 = shuffle, 2 = repeat, 3 = loop
    private int repeatMode;

    /**
     * Passed to SeekCalculator on every horizontal drag.
     */
    public boolean forwardSeek = true;

    public VideoPlayerController setFullscreen(boolean fullscreen) {
        return this;
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        public ScaleGestureDetector detector;
        private float scaleFactor;
        private int scalePercent;

        private ScaleListener() {
            scaleFactor = 1f;
            scalePercent = 100;
            detector = new ScaleGestureDetector(videoView.getContext(), this);
            // setQuickScaleEnabled needs API 19. With quick scale off, a double tap followed by a
            // drag is not a zoom, so double tap stays with the gesture detector's play/pause
            // toggle.
            if (Build.VERSION.SDK_INT >= 19) {
                detector.setQuickScaleEnabled(false);
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false while exitConfirmEnabled is set stops the pinch from starting, so
            // the zoom stays as it was.
            return !exitConfirmEnabled;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale compounds across pinch events and is clamped to 25%..800%. For example,
            // 4.0 followed by a pinch factor of 3.0 gives 12.0, which is stored as 8.0.
            scaleFactor *= detector.getScaleFactor();
            if (scaleFactor > 8.0f) {
                scaleFactor = 8.0f;
            } else if (scaleFactor < 0.25f) {
                scaleFactor = 0.25f;
            }
            int percent = toPercent(scaleFactor);
            // The view and the overlay update only when the rounded percent changes. A drift from
            // 1.000 to 1.004 still rounds to 100 and does nothing.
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
         * The factor always returns to 1. The view is rescaled only if the shown percent was not
         * 100 already.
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


    public final PlayerActivity activity;
    public final Context context;
    public final XVideoView videoView;
    public FullscreenController playerControls;
    public TextView centerToast;
    public boolean isReleased;
    public ScaleListener scaleListener;
    public int playListIndex;
    public ArrayList<VideoPlayListBean> playList;
    public boolean isStreaming;
    public PopupWindow brightnessPopup;
    public boolean exitConfirmEnabled;
    public String videoPath;
    public int savedPosition;
    public String displayName;
    private final AppCompatImageView lockButton;
    private boolean isInitialized;

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // The controls are hidden only while playback is running and no seek or loading is
            // showing. Otherwise they stay up until another reset.
            if (!isReleased && !isSeeking &&videoView.isPlaying() &&  loadingView.getVisibility() != View.VISIBLE) {
                playerControls.hide();
            }
        }
    };

    public boolean playNext(boolean manualSwitch) {
        if (playList == null) {
            return false;
        }
        // Shuffle (1) asks MediaStoreHelper for the next index. Every other mode steps by one.
        int newIndex = repeatMode == 1
                ? findAdjacentIndex(playListIndex, 1)
                : playListIndex + 1;
        // Only repeat (2) and loop (3) wrap past the end to 0. In order mode the index stays out
        // of range, and playIndex refuses it.
        if (newIndex >= playList.size() && (repeatMode == 3 || repeatMode == 2)) {
            newIndex = 0;
        }
        if (playIndex(newIndex, manualSwitch)) {
            return true;
        }
        return false;
    }

    public boolean playPrevious(boolean manualSwitch) {
        if (playList == null) {
            return false;
        }
        int newIndex = repeatMode == 1
                ? findAdjacentIndex(playListIndex, -1)
                : playListIndex - 1;
        // Going back from the first entry wraps to the last only in repeat or loop mode.
        if (newIndex < 0 && (repeatMode == 3 || repeatMode == 2)) {
            newIndex = playList.size() - 1;
        }
        if (playIndex(newIndex, manualSwitch)) {
            return true;
        }
        return false;
    }

    private int findAdjacentIndex(int currentIndex, int direction) {
        // 0 is returned for an empty list; playIndex then rejects it because the size is 0.
        if (playList == null || playList.isEmpty()) {
            return 0;
        }
        return MediaStoreHelper.getAdjacentIndex(playList, currentIndex, direction);
    }

    /**
     * An out-of-range index or an entry without displayName returns false before any state
     * changes, so callers can show "no next/previous video".
     */
    private boolean playIndex(int index, boolean isNext) {
        if (index < 0 || index >= playList.size()) {
            return false;
        }
        VideoPlayListBean item = playList.get(index);
        if (item == null || item.displayName == null) {
            return false;
        }
        // applyHeaders runs only for a manual switch, not when playback advances by itself.
        if (isNext) {
            applyHeaders();
        }
        // The index is set before refreshPlaylist so the list highlights the new entry.
        playListIndex = index;
        refreshPlaylist();
        if (brightnessPopup != null) {
            brightnessPopup.dismiss();
            brightnessPopup = null;
        }
        playItem(item);
        return true;
    }

    public void playItem(VideoPlayListBean bean) {
        setTitle2(bean.filePath);
        if (isInitialized) {
            setSubTitle(bean.mimeType);
        }
        setSourceId(bean.playOrder);
        setResumeInfo(bean.extraInfo);
        playVideo(bean.displayName);
        scaleListener.resetZoom();
        aspectModeIndex = videoView.getAspectRatio();
        lockButton.setImageResource(UiConstants.RATIO_ICONS[aspectModeIndex]);
        final String path = bean.displayName;
        boolean resuming = SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_()).getBoolean("playResume", true);
        // Here dateModified is read as the stored play position and size as the length, the same
        // field formatDuration shows in the list. Resume happens only if the position is above 0
        // and more than 100 short of the end. With size 60000, a position of 59950 starts over
        // from 0.
        if (resuming && bean.dateModified > 0L && bean.dateModified < bean.size - 100L) {
            setSavedPosition((int) bean.dateModified);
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
        messageHandler.sendEmptyMessage(5);
    }


    public void resetHideTimer() {
        if (!isReleased) {
            // The pending hide is cancelled first so only one 3000 ms timer is ever queued.
            cancelHide();
            messageHandler.postDelayed(hideControlsTask, 3000L);
        }
    }

    public void cancelHide() {
        messageHandler.removeCallbacks(hideControlsTask);
    }

    public void showOverlayText(boolean largeText, String text) {
        centerToast.setTextSize(TypedValue.COMPLEX_UNIT_SP,largeText ? 70 : 39);
        centerToast.setText(text);
        centerToast.clearAnimation();
        centerToast.setVisibility(View.VISIBLE);
        // Each call restarts the 1000 ms fade, so overlays shown in quick succession stay visible
        // until the last one expires.
        messageHandler.removeCallbacks(fadeOutRunnable);
        messageHandler.postDelayed(fadeOutRunnable, 1000);
    }

    private void showOverlayResId(boolean largeText, int textResId) {
        showOverlayText(largeText, context.getString(textResId));
    }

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
     * Despite its name, this pauses playback when the video is playing and reports whether it was
     * playing. Callers use true as "was playing and is now paused", and false as "was already
     * paused".
     */
    @Override
    public boolean canSeek() {
        if (!videoView.isPlaying()) {
            return false;
        }
        pausePlayback(true);
        return true;
    }

    @Override
    public void onSeekTo(int actionType) {
        // Playback resumes only when paused. With flag 2 set, it also jumps to savedPosition.
        if (!videoView.isPlaying()) {
            startPlayback();
            if (AppUtils.hasFlag(actionType, 2)) {
                videoView.seekTo(savedPosition);
            }
        }
    }

    @Override
    public String getText() {
        // The literal "null" is returned when no video is set.
        if (videoPath == null) {
            return "null";
        }
        File file = new File(videoPath);
        StringBuilder builder = new StringBuilder();
        builder.append("name:");
        // A local file reports its name and size; anything else reports displayName and the path
        // as a url.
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
            // Tracks are joined as ",#i:info". A null track leaves its entry after the colon
            // empty.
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

    public void showProperties() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View propView = LayoutInflater.from(activity).inflate(R.layout.layout_property, null, false);
        ((TextView) propView.findViewById(R.id.value_name)).setText(displayName);
        propView.findViewById(R.id.size_layout).setVisibility(View.GONE);
        propView.findViewById(R.id.date_layout).setVisibility(View.GONE);
        ((TextView) propView.findViewById(R.id.value_length)).setText(CloseUtils.formatDuration(getDuration()));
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
        // The video is paused while the dialog is open. It resumes on dismiss only if it was
        // playing before and the controller has not been released.
        final boolean wasSeekable = canSeek();
        new AlertDialog.Builder(activity).setTitle(R.string.properties)
                .setView(propView)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isReleased && wasSeekable) {
                            onSeekTo(0);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onMediaPause() {
        if (canSeek()) {
            activity.setPlayState(false);
            activity.onPlayPaused();
            activity.updatePausedUi();
            if (!exitConfirmEnabled) {
                showController(false);
            }
        }
    }

    @Override
    public void onMediaPlayPause() {
        // This acts as a toggle: pause if playing, otherwise resume and restart the hide timer.
        if (canSeek()) {
            activity.setPlayState(false);
            activity.onPlayPaused();
            activity.updatePausedUi();
            if (!exitConfirmEnabled) {
                showController(false);
            }
            return;
        }
        onSeekTo(0);
        resetHideTimer();
    }

    @Override
    public void onMediaPlay() {
        onSeekTo(0);
        resetHideTimer();
    }

    @Override
    public void onMediaStop() {
        if (canSeek()) {
            activity.setPlayState(false);
            activity.onPlayPaused();
            activity.updatePausedUi();
            if (!exitConfirmEnabled) {
                showController(false);
            }
        }
    }

    @Override
    public void onMediaNext() {
        if (!playNext(true)) {
            MessageHelper.showToast(R.string.no_next_video);
        }
    }

    @Override
    public void onMediaPrevious() {
        if (!playPrevious(true)) {
            MessageHelper.showToast(R.string.no_previous_video);
        }
    }

    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll;
        private boolean rightSide;
        private boolean horizontalScroll;
        private boolean scrolled;

        @Override
        public boolean onDown(MotionEvent e) {
            this.firstScroll = true;
            this.scrolled = false;
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (exitConfirmEnabled) {
                return super.onDoubleTap(e);
            }
            // A double tap toggles play and pause.
            if (canSeek()) {
                activity.setPlayState(false);
                activity.onPlayPaused();
                activity.updatePausedUi();
            } else {
                activity.setPlayState(true);
                activity.onPlayStarted();

                activity.updatePlayingUi();
                onSeekTo(0);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isReleased) {
                return false;
            }
            if (exitConfirmEnabled) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            float screenMiddle = e1.getX();
            float verticalChange = e1.getY() - e2.getY();
            float horizontalChange = screenMiddle - e2.getX();
            // The gesture's direction and screen side are fixed on its first scroll event and kept
            // until the next onDown. A drag that later turns diagonal still controls the same
            // thing.
            if (firstScroll) {
                horizontalScroll =(Math.abs(distanceX) >= Math.abs(distanceY));
                // The side is judged against half the display width, not the width of the video
                // view.
                rightSide = screenMiddle > context.getResources().getDisplayMetrics().widthPixels * 0.5f;
                if (rightSide) {
                    // The current system volume is read first so the drag adjusts from the real
                    // level.
                    syncVolumeFromSystem();
                }
                firstScroll = false;
            }
            if (!horizontalScroll) {
                // The change is measured from the touch-down point, not from the last event.
                // Dragging up half the view height gives 0.5, and dragging down gives a negative
                // value.
                float fraction = verticalChange / videoView.getHeight();
                if (rightSide) {
                    adjustVolume(fraction);
                    if (!scrolled) scrolled = true;
                } else {
                    adjustBrightness(fraction);
                    if (!scrolled) scrolled = true;
                }
            } else if (!isStreaming) {
                float seekFraction = SeekCalculator.calculateSeek(MyApplication.getApplicationContext_(), -horizontalChange, forwardSeek);
                seekByFraction(seekFraction);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isReleased) {
                return false;
            }
            return hidePlaylist(true);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isReleased) {
                return false;
            }
            if (playerControls.isVisible()) {
                playerControls.hide();
            } else {
                playerControls.showInternal(exitConfirmEnabled);
            }
            return true;
        }
    }

    private class PlayListAdapter extends RecyclerView.Adapter<PlayListViewHolder> implements View.OnClickListener {

        private int selectedColor;
        private int normalColor;

        private PlayListAdapter() {
            selectedColor = MyApplication.getApplicationContext_().getResources().getColor(R.color.colorAccent);
            // Half-transparent white for entries that are not current.
            normalColor = 0x80FFFFFF;
        }

        @Override
        public PlayListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlayListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.play_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PlayListViewHolder holder, int position) {
            VideoPlayListBean bean = playList.get(position);
            String videoPath = bean == null ? null : bean.displayName;
            final String title = bean == null ? null : bean.filePath;
            // An entry is highlighted when its displayName equals the path now playing.
            boolean matched = TextUtils.equals(videoPath, VideoPlayerController.this.videoPath);
            holder.titleView.setText(title);
            holder.titleView.setTextColor(matched ? selectedColor : normalColor);
            String duration = bean == null ? null : CloseUtils.formatDuration(bean.size);
            holder.durationView.setText(duration);
            holder.itemView.setBackgroundResource(matched ? R.drawable.play_list_black_selector : R.drawable.btn_black_selector);
            Glide.with(activity)
                    .load(bean == null ? "" : bean.displayName)
                    .asBitmap()
                    .centerCrop()
                    .decoder(new VideoThumbnailDecoder(bean == null ? "" : bean.displayName, context, bean == null ? 0L : bean.size))
                    .into(holder.thumbView);
            // The position is stored as the tag so one shared click listener can find the entry.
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
                if (bean == null || bean.displayName == null) {
                    return;
                }
                applyHeaders();
                playListIndex = index;
                playItem(bean);
                hidePlaylist(true);
                // All rows are rebound so the highlight moves to the new entry.
                notifyDataSetChanged();
            }
        }
    }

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

    private class TouchHandler implements View.OnTouchListener {
        private final GestureDetector gestureDetector;
        public boolean touchLocked;
        public boolean scaleDisabled;
        private boolean zooming;


        private TouchHandler() {
            gestureDetector = new GestureDetector(context, new PlayerGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isReleased) {
                boolean result = false;
                // Action 0 is ACTION_DOWN. Each new gesture starts with the lock, zoom and scale
                // flags cleared, so a flag set during one gesture never carries into the next.
                if (event.getAction() == 0) {
                    touchLocked = false;
                    zooming = false;
                    scaleDisabled = false;
                }
                if (touchLocked) return result;
                if (!scaleDisabled) {
                    scaleListener.detector.onTouchEvent(event);
                }
                // While a pinch is running, the gesture detector gets no events. zooming then
                // stays set until the next down, so the fingers lifted after a pinch cannot
                // trigger a scroll, seek or tap.
                if (!scaleDisabled && scaleListener.detector.isInProgress()) {
                    onProgressUpdate(true);
                    zooming = true;
                } else if (!zooming && event.getPointerCount() <= 1) {
                    result = gestureDetector.onTouchEvent(event);
                }
                // A masked action of 1 is ACTION_UP; it is masked so that pointer index bits in
                // multi-touch events do not hide the release.
                if ((event.getAction() & 0xff) == 1) {
                    onProgressUpdate(true);
                }
                return result;
            }
            return false;
        }
    }

    /**
     * Names each repeatMode value. Any value outside 0..3 gives null.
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
}
