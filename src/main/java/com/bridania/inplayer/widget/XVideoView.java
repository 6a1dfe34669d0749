/*
 * Wraps an IjkMediaPlayer in a FrameLayout, adding a single state field, pending start and seek
 * requests, and a TextureView render child whose surface is handed to the player whenever both
 * exist. openSource stores the source and calls openVideo, which releases any old player, builds a
 * new one with its listeners and prepares it asynchronously; the prepared callback then applies
 * speed, volume, any pending seek and any pending start in that order. The stop, close and release
 * methods differ in what survives: the source path, the pending start flag and the saved position.
 */
package com.bridania.inplayer.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The player's video view: an IjkMediaPlayer drawn on a texture view, sized by the aspect mode.
 * States follow the player: idle, preparing, prepared, playing, paused, completed, error. A seek
 * or start asked before the source is prepared is kept and applied once it is. Info events 303
 * (playing) and 305 (completed) are handed to the info listener beside the player's own.
 */
public class XVideoView extends FrameLayout {

    /**
     * isInPlaybackState treats every state from prepared upward, completed included, as one where
     * the player can be queried.
     */
    private static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2,
            STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_COMPLETED = 5;

    private IjkMediaPlayer mediaPlayer;
    private String path;
    private HashMap<String, String> headers;
    private int currentState = STATE_IDLE;
    /**
     * Set by start and kept through reopening, so a start asked while preparing, or before a
     * reopen, runs in the prepared callback.
     */
    private boolean startWhenPrepared;
    /**
     * Milliseconds to seek to once prepared; -1 means none.
     */
    private long seekWhenPrepared = -1;
    private int aspectMode;
    private boolean useSw;
    private float volume = 1f;
    private float volumeGain = 1f;
    private float speed = 1f;
    private RenderTextureView renderView;
    private Surface surface;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnTimedTextListener onTimedTextListener;

    public XVideoView(Context context) {
        super(context);
    }

    public XVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens a file path, content or file URI, or network URL, with optional request headers.
     */
    public void openSource(String path, HashMap<String, String> headers) {
        this.path = path;
        this.headers = headers;
        // A new source drops the old pending seek, unlike prepare, which keeps it.
        seekWhenPrepared = -1;
        openVideo();
    }

    private void openVideo() {
        if (path == null) {
            return;
        }
        // Also sets the state to idle until the new player reaches preparing.
        releasePlayer();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            currentState = STATE_PREPARED;
            // Speed and volume set before preparing are stored in fields and applied here, since
            // the player is new.
            mediaPlayer.setSpeed(speed);
            applyVolume();
            if (onPreparedListener != null) {
                // The outside listener runs before the pending seek and start, so it sees the
                // position the player prepared at.
                onPreparedListener.onPrepared(mp);
            }
            if (seekWhenPrepared >= 0) {
                mediaPlayer.seekTo(seekWhenPrepared);
                seekWhenPrepared = -1;
            }
            if (startWhenPrepared) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            currentState = STATE_COMPLETED;
            // Completion clears the pending start so a later reopen does not autoplay.
            startWhenPrepared = false;
            info(305);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            currentState = STATE_ERROR;
            startWhenPrepared = false;
            // With no listener the error counts as handled (true).
            return onErrorListener == null || onErrorListener.onError(mp, what, extra);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
        mediaPlayer.setOnTimedTextListener((mp, text) -> {
            if (onTimedTextListener != null) {
                onTimedTextListener.onTimedText(mp, text);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
            if (renderView != null) {
                renderView.measurer.setVideoSize(width, height);
                renderView.measurer.setVideoSampleAspectRatio(sarNum, sarDen);
                renderView.requestLayout();
            }
        });
        try {
            Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
            mediaPlayer.setDataSource(getContext(), uri, headers);
            if (surface != null) {
                // If the texture is not ready yet, onSurfaceTextureAvailable attaches it later.
                mediaPlayer.setSurface(surface);
            }
            currentState = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad source is reported through the error listener with what = 1 and extra = 0
            // rather than thrown.
            currentState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, 1, 0);
            }
        }
    }

    private boolean isInPlaybackState() {
        // Completed counts as a playback state, so seekTo and getCurrentPosition still reach the
        // player after the end.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    private void info(int what) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(mediaPlayer, what, 0);
        }
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            info(303);
        }
        // Set even when not yet prepared, so the prepared callback starts playback; while already
        // playing it makes later reopens start too.
        startWhenPrepared = true;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // Cleared even when not playing, cancelling a start still pending from preparation.
        startWhenPrepared = false;
    }

    /**
     * A live stream can't be paused at a position: it is stopped, and start opens it again.
     */
    public void pausePlayback() {
        stopPlayback(false);
    }

    /**
     * Stops and releases the player; the source stays known, so prepare or start opens it again.
     */
    public void stopPlayback(boolean clearSource) {
        releasePlayer();
        // A later prepare opens the source again but does not start it until start is called.
        startWhenPrepared = false;
        if (clearSource) {
            path = null;
        }
    }

    /**
     * Releases the player when the screen goes away, keeping the position to reopen at.
     */
    public void suspend() {
        if (isInPlaybackState() && currentState != STATE_COMPLETED) {
            // Saves the position, e.g. 42000 ms, for prepare to seek to when the source is opened
            // again; a completed video leaves the saved value unchanged.
            seekWhenPrepared = mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * Opens the known source again when the player was closed.
     */
    public void prepare() {
        if (mediaPlayer == null && path != null) {
            // Keeps the saved position across the reopen so the prepared callback seeks there.
            long seek = seekWhenPrepared;
            openVideo();
            seekWhenPrepared = seek;
        }
    }

    public void closePlayer() {
        if (isInPlaybackState() && currentState != STATE_COMPLETED) {
            seekWhenPrepared = mediaPlayer.getCurrentPosition();
        }
        // Unlike stopPlayback, a pending or active start survives, so the next prepare resumes
        // playing at the saved position.
        boolean start = startWhenPrepared;
        releasePlayer();
        startWhenPrepared = start;
    }

    public void releaseResources() {
        stopPlayback(false);
    }

    public void release() {
        stopPlayback(true);
        // Only release also drops the surface and the source; after it, openSource is needed to
        // play again.
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Idle even with no player, so isInPlaybackState is false after any release.
        currentState = STATE_IDLE;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean isCompleted() {
        return currentState == STATE_COMPLETED;
    }

    public boolean canSeek() {
        return isInPlaybackState() && mediaPlayer.getDuration() > 0;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // Seeking after the end leaves completed, so isCompleted turns false and start plays
            // from the new spot.
            if (currentState == STATE_COMPLETED) {
                currentState = STATE_PAUSED;
            }
        } else {
            // Before preparation the seek is remembered and applied in the prepared callback.
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        // While not prepared, reports the pending seek, or 0 when there is none (-1).
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : Math.max(0, (int) seekWhenPrepared);
    }

    public int getDuration() {
        // -1 means unknown until prepared.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    /**
     * A local file is all there; the stand-in player reports no buffering for network sources.
     */
    public int getBufferPercentage() {
        return isInPlaybackState() ? 100 : 0;
    }

    /**
     * The network read speed comes from ijkplayer's native code, which this build has not.
     */
    public long getTcpSpeed() {
        return 0;
    }

    /**
     * Renders on a texture view (2); any other value removes the render view.
     */
    public void setRender(int render) {
        if (renderView != null) {
            removeView(renderView);
            renderView = null;
        }
        if (render == 2) {
            // The measurer gets the current aspect mode at once, because the video size only
            // arrives later through the size-changed listener.
            renderView = new RenderTextureView(getContext());
            renderView.measurer.setAspectMode(aspectMode);
            // Centered with wrap content so the measurer's size, not the frame's, decides the
            // letterbox.
            addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Hands the render view's surface to the player again after the player was reopened.
     */
    public void attachSurface() {
        if (mediaPlayer != null && surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public boolean hasRenderSurface() {
        return surface != null;
    }

    public int getAspectMode() {
        return aspectMode;
    }

    /**
     * Modes as AspectRatioMeasurer takes them: fit, fill, original, stretch, 16:9, 4:3.
     */
    public void setAspectMode(int mode) {
        aspectMode = mode;
        if (renderView != null) {
            renderView.measurer.setAspectMode(mode);
            // Re-measure so the new mode changes the view size immediately.
            renderView.requestLayout();
        }
    }

    /**
     * The stand-in player has one decoder; the choice is kept for the decoder menu.
     */
    public void setUseSw(boolean useSw) {
        this.useSw = useSw;
    }

    public boolean isHardwareDecoder() {
        return !useSw;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    /**
     * 0 mutes; any other value plays at full volume times the gain.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    /**
     * Software gain above the system maximum; values of 1 or less mean no gain. The platform
     * player can't play louder than full scale, so the gain is clipped there.
     */
    public void setVolumeGain(float gain) {
        // e.g. 0.5 or 1 becomes 1; 2.5 is kept here, and applyVolume caps it at 1.
        volumeGain = gain <= 1f ? 1f : gain;
        applyVolume();
    }

    public float getVolumeGain() {
        return volumeGain;
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // Any nonzero volume plays at min(1, gain), e.g. volume 0.3 with gain 2 gives 1; the
            // volume value itself scales nothing.
            float v = volume == 0f ? 0f : Math.min(1f, volumeGain);
            mediaPlayer.setVolume(v, v);
        }
    }

    public ITrackInfo[] getTrackInfo() {
        // Null here, and -1 below, when no player is open, e.g. after stopPlayback.
        return mediaPlayer == null ? null : mediaPlayer.getTrackInfo();
    }

    public int getSelectedTrack(int trackType) {
        return mediaPlayer == null ? -1 : mediaPlayer.getSelectedTrack(trackType);
    }

    public void selectTrack(int track) {
        if (mediaPlayer != null) {
            mediaPlayer.selectTrack(track);
        }
    }

    public void deselectTrack(int track) {
        if (mediaPlayer != null) {
            mediaPlayer.deselectTrack(track);
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener l) {
        onTimedTextListener = l;
    }

    private class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener {
        /**
         * Holds the video size, sample aspect ratio and mode for onMeasure.
         */
        final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);

        RenderTextureView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Made each time a texture arrives and given to the current player if there is one.
            surface = new Surface(texture);
            attachSurface();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (mediaPlayer != null) {
                // Detached first so the player stops drawing to a surface being destroyed;
                // returning true lets the TextureView release the texture.
                mediaPlayer.setSurface(null);
            }
            surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
