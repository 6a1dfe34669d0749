/*
 * Declares one native call returning the base64 text of a byte array.
 */
package com.bridania.inplayer.ffmpeg;

public class FFmpegApi {
    public static native String av_base64_encode(byte[] out);
}
