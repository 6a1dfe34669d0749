package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (ijkplayer is not served on Maven Central). There is no
 * native library: loading it and setting its log level do nothing, and track selection is handed
 * on to an android.media.MediaPlayer. Track types are MediaPlayer.TrackInfo's (see ITrackInfo).
 */
public class IjkMediaPlayer implements IMediaPlayer {

    /**
     * Every call goes to this platform player, so only formats Android's MediaPlayer can decode
     * will play, unlike ijkplayer, which decodes with FFmpeg.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Nothing to load: the stand-in has no native code.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * Nothing to configure: the stand-in has no native logging.
     */
    public static void native_setLogLevel(int level) {
    }

    /**
     * Ignored while the player is in a state that has no tracks.
     */
    public void selectTrack(int track) {
        try {
            mediaPlayer.selectTrack(track);
        } catch (IllegalStateException e) {
            // no tracks to select yet
        }
    }

    /**
     * Ignored while the player is in a state that has no tracks, and for an audio or video track,
     * which the MediaPlayer can't deselect (selecting another audio track replaces the current one).
     */
    public void deselectTrack(int track) {
        try {
            mediaPlayer.deselectTrack(track);
        } catch (RuntimeException e) {
            // no tracks to deselect yet, or not a timed-text track
        }
    }

    /**
     * Returns -1 when no track of that type is selected, or the player has no tracks yet.
     */
    public int getSelectedTrack(int trackType) {
        try {
            return mediaPlayer.getSelectedTrack(trackType);
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    // ---- playback, handed on to the MediaPlayer (the stand-in has no decoder of its own)

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(context, uri, headers);
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        mediaPlayer.release();
    }

    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /**
     * Ignored while the player is in a state that takes no playback parameters.
     */
    public void setSpeed(float speed) {
        try {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            if (params != null) {
                mediaPlayer.setPlaybackParams(params.setSpeed(speed));
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            // not prepared yet
        }
    }

    /**
     * An empty array while the player has no tracks.
     */
    public ITrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] infos = null;
        try {
            infos = mediaPlayer.getTrackInfo();
        } catch (RuntimeException e) {
            // no tracks yet
        }
        if (infos == null) {
            return new ITrackInfo[0];
        }
        ITrackInfo[] tracks = new ITrackInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            tracks[i] = new IjkTrackInfo(infos[i]);
        }
        return tracks;
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mediaPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        mediaPlayer.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // Always reports a sample aspect ratio of 1:1, because MediaPlayer gives none, unlike
        // ijkplayer, which passes on the stream's own ratio.
        mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> listener.onVideoSizeChanged(this, w, h, 1, 1));
    }

    public void setOnTimedTextListener(final OnTimedTextListener listener) {
        mediaPlayer.setOnTimedTextListener((mp, text) -> listener.onTimedText(this,
                text == null ? null : new IjkTimedText(text.getText())));
    }
}
