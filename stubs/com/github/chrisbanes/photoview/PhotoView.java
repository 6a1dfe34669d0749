package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for PhotoView (not served on Maven Central): a plain image view, inflated from a
 * layout. The app only loads images into it.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context) {
        super(context);
    }

    /**
     * A tap on the image calls the listener with the tap's place as a fraction of the view.
     */
    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        setOnTouchListener(listener == null ? null : new OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    // Fires on every lifted touch, with fractions of the view, unlike PhotoView,
                    // which reports confirmed single taps as fractions of the displayed drawable.
                    listener.onPhotoTap(PhotoView.this, event.getX() / Math.max(1, getWidth()),
                            event.getY() / Math.max(1, getHeight()));
                }
                return true;
            }
        });
    }
}
