/*
 * Wraps a native thumbnail grabber. The constructor loads the ijk native libraries once under a
 * lock on IjkLibLoader, sets the native log level and calls native_setup. The other public methods
 * are native calls for the data source, duration, frames and video info, and release forwards to
 * _release.
 */
package com.bridania.inplayer.inxgrab;

import android.graphics.Bitmap;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class InxThumbnailGrab {
    private long mNativeThumbnailGraber;

    public InxThumbnailGrab() {
        synchronized (IjkLibLoader.class) {
            IjkMediaPlayer.loadLibrariesOnce(null);
        }
        IjkMediaPlayer.native_setLogLevel(6);
        native_setup();
    }

    public void release() {
        _release();
    }

    private native void _release();

    public native int setDataSource(String path);

    public native long getDuration();

    public native Bitmap getFrameAtTime(long timeUs, int width, int height, int colorType);

    public native Bitmap getFrameAtTime2(long timeUs, int width, int height);

    public native String getVideoInfo();

    private native void native_finalize();

    private native void native_setup();
}
