package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (ijkplayer is not served on Maven Central). There is no
 * native library: loading it and setting its log level do nothing, and track selection is handed
 * on to an android.media.MediaPlayer. Track types are MediaPlayer.TrackInfo's (see ITrackInfo).
 */
public class IjkMediaPlayer implements IMediaPlayer {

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
     * Ignored while the player is in a state that has no tracks.
     */
    public void deselectTrack(int track) {
        try {
            mediaPlayer.deselectTrack(track);
        } catch (IllegalStateException e) {
            // no tracks to deselect yet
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
}
