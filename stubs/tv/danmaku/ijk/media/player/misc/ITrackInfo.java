package tv.danmaku.ijk.media.player.misc;

import android.media.MediaPlayer;

/**
 * Stand-in for ijkplayer's ITrackInfo (ijkplayer is not served on Maven Central): one track of
 * the media. Track types have the values of android.media.MediaPlayer.TrackInfo's.
 */
public interface ITrackInfo {

    int MEDIA_TRACK_TYPE_VIDEO = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO;
    /**
     * ijkplayer also defines unknown, timed-text, subtitle and metadata types.
     */
    int MEDIA_TRACK_TYPE_AUDIO = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO;

    IMediaFormat getFormat();

    String getLanguage();

    int getTrackType();

    /**
     * A one-line description of the track.
     */
    String getInfoInline();
}
