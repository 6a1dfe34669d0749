package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for PhotoView's OnPhotoTapListener (PhotoView is not served on Maven Central): told of
 * a tap on the photo, at x and y as fractions of the photo's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
