package tv.danmaku.ijk.media.player.misc;

import android.media.MediaPlayer;

import com.bridania.inplayer.misc.MediaFormatInfo;

/**
 * Stand-in for ijkplayer's IjkTrackInfo (ijkplayer is not served on Maven Central): one track of
 * the media, read from android.media.MediaPlayer.TrackInfo.
 */
public class IjkTrackInfo implements ITrackInfo {

    private final MediaPlayer.TrackInfo info;

    public IjkTrackInfo(MediaPlayer.TrackInfo info) {
        this.info = info;
    }

    @Override
    public IMediaFormat getFormat() {
        return new MediaFormatInfo(info.getFormat());
    }

    @Override
    public String getLanguage() {
        return info.getLanguage();
    }

    @Override
    public int getTrackType() {
        return info.getTrackType();
    }

    @Override
    public String getInfoInline() {
        // ijkplayer builds this from stream metadata; here it is TrackInfo's toString().
        return info.toString();
    }
}
