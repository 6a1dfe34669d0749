/*
 * Wraps a platform MediaFormat, possibly null, for the ijkplayer IMediaFormat interface; the MIME
 * type is copied into streamMeta once, at construction.
 */
package com.bridania.inplayer.misc;

import android.media.MediaFormat;

import tv.danmaku.ijk.media.player.misc.IMediaFormat;

/**
 * The format of one track as the player reports it: integer keys ("width", "height") and the
 * stream's codec name.
 */
public class MediaFormatInfo implements IMediaFormat {

    /**
     * mCodecName stays null when there is no format or no MIME key.
     */
    public final StreamMeta streamMeta = new StreamMeta();
    private final MediaFormat mediaFormat;

    public MediaFormatInfo(MediaFormat mediaFormat) {
        this.mediaFormat = mediaFormat;
        if (mediaFormat != null && mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
            streamMeta.mCodecName = mediaFormat.getString(MediaFormat.KEY_MIME);
        }
    }

    /**
     * Returns 0 when the format has no such key.
     */
    public int getInteger(String key) {
        // e.g. getInteger("width") on a null format gives 0, as does a missing key.
        return mediaFormat != null && mediaFormat.containsKey(key) ? mediaFormat.getInteger(key) : 0;
    }

    public static class StreamMeta {
        public String mCodecName;
    }
}
