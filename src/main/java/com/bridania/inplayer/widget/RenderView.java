/*
 * Abstracts a video rendering view. Callers register RenderCallback listeners for surface
 * creation, change, resize and release, and push video size, rotation, aspect ratio and display
 * size into it. Each callback receives a RenderHolder, which creates the render view and binds a
 * media player.
 */
package com.bridania.inplayer.widget;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RenderView {
    void addCallback(RenderCallback renderCallback);

    View getView();

    boolean hasSurface();

    void removeCallback(RenderCallback renderCallback);

    void setAspectRatio(int aspectRatio);

    void setVideoRotation(int degree);

    void setVideoSize(int width, int height);

    void setDisplaySize(int width, int height);

    interface RenderHolder {
        RenderView createRenderView();

        void bindMediaPlayer(IMediaPlayer mediaPlayer);
    }

    public interface RenderCallback {
        void onSurfaceChanged(RenderHolder renderHolder, int format, int width, int height);

        void onSurfaceCreated(RenderHolder renderHolder);

        void onSurfaceResized(RenderHolder renderHolder, int width, int height);

        void onReleased();
    }
}
