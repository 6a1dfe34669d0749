/*
 * Works out the size a video view should measure to, from the incoming width and height
 * MeasureSpecs and the stored video size, sample aspect ratio, rotation and aspect mode. Callers
 * set those properties first, then call measure or measureUnclamped, then read getMeasuredWidth
 * and getMeasuredHeight, which hold only the latest result. Each call picks a branch by the pair
 * of spec modes, and fitting by float aspect ratios happens only when both modes are AT_MOST. Mode
 * 3 skips fitting and keeps the values as passed in, after any rotation swap.
 */
package com.bridania.inplayer.widget;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AspectRatioMeasurer {
    /**
     * Fitting rule for the AT_MOST-by-AT_MOST case: 0, 4 and 5 fit inside the bounds, 1 fills them
     * so one side overflows, and any other value except 3 fits inside without growing past the
     * video's own size.
     */
    private int aspectMode = 0;
    private int measuredHeight;
    private int measuredWidth;
    /**
     * Sample aspect ratio parts, applied only when both are positive and only in the
     * AT_MOST-by-AT_MOST case.
     */
    private int sarDen;
    private int sarNum;
    private int videoHeight;
    /**
     * Only 90 and 270 change anything: they swap the specs and invert the fixed ratios of modes 4
     * and 5.
     */
    private int videoRotation;
    private int videoWidth;
    private WeakReference<View> viewRef;


    public AspectRatioMeasurer(View view) {
        viewRef = new WeakReference<>(view);
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    public void setVideoRotation(int rotation) {
        this.videoRotation = rotation;
    }

    // Like measure(), but the width is not clamped to an AT_MOST limit in some branches.
    public void measureUnclamped(int width, int height) {
        // Same steps as measure; the differences are in the EXACTLY-height branch and the last
        // branch.
        if (this.videoRotation == 90 || this.videoRotation == 270) {
            int temp = height;
            height = width;
            width = temp;
        }
        int defaultWidth = View.getDefaultSize(this.videoWidth, width);
        int defaultHeight = View.getDefaultSize(this.videoHeight, height);
        if (this.aspectMode != 3) {
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                int widthMode = View.MeasureSpec.getMode(width);
                width = View.MeasureSpec.getSize(width);
                int heightMode = View.MeasureSpec.getMode(height);
                height = View.MeasureSpec.getSize(height);
                if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
                    float widthF = width;
                    float heightF = height;
                    float displayAspect = widthF / heightF;
                    float videoAspect;
                    if (this.aspectMode == 4) {
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            videoAspect = 0.5625f;
                        } else {
                            videoAspect = 1.7777778f;
                        }
                    } else if (this.aspectMode == 5) {
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            videoAspect = 0.75f;
                        } else {
                            videoAspect = 1.3333334f;
                        }
                    } else {
                        videoAspect = (float) this.videoWidth / this.videoHeight;
                        if (this.sarNum > 0 && this.sarDen > 0) {
                            videoAspect = videoAspect * this.sarNum / this.sarDen;
                        }
                    }
                    boolean wider = videoAspect > displayAspect;
                    if (this.aspectMode == 1) {
                        if (wider) {
                            width = (int) (heightF * videoAspect);
                        } else {
                            height = (int) (widthF / videoAspect);
                        }
                    } else if (this.aspectMode == 0 || this.aspectMode == 4 || this.aspectMode == 5) {
                        if (wider) {
                            height = (int) (widthF / videoAspect);
                        } else {
                            width = (int) (heightF * videoAspect);
                        }
                    } else if (wider) {
                        width = Math.min(this.videoWidth, width);
                        height = (int) (width / videoAspect);
                    } else {
                        height = Math.min(this.videoHeight, height);
                        width = (int) (height * videoAspect);
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                    if (this.videoWidth * height < this.videoHeight * width) {
                        width = this.videoWidth * height / this.videoHeight;
                    } else if (this.videoWidth * height > this.videoHeight * width) {
                        height = this.videoHeight * width / this.videoWidth;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY) {
                    int scaledHeight = this.videoHeight * width / this.videoWidth;
                    if (heightMode != View.MeasureSpec.AT_MOST || scaledHeight <= height) {
                        height = scaledHeight;
                    }
                } else if (heightMode == View.MeasureSpec.EXACTLY) {
                    // There is no AT_MOST check on width here: a 1920x1080 video with height
                    // EXACTLY 1080 and width AT_MOST 1000 gets width 1920.
                    width = this.videoWidth * height / this.videoHeight;
                } else {
                    int fitWidth;
                    if (heightMode == View.MeasureSpec.AT_MOST && this.videoHeight > height) {
                        fitWidth = this.videoWidth * height / this.videoHeight;
                    } else {
                        fitWidth = this.videoWidth;
                        height = this.videoHeight;
                    }
                    if (widthMode == View.MeasureSpec.AT_MOST && fitWidth > width) {
                        height = this.videoHeight * width / this.videoWidth;
                    }
                    width = fitWidth;
                }
            } else {
                width = defaultWidth;
                height = defaultHeight;
            }
        }
        this.measuredWidth = width;
        this.measuredHeight = height;
    }

    /**
     * The result goes to measuredWidth and measuredHeight rather than to any view, so the caller
     * copies it out through the getters.
     */
    public void measure(int width, int height) {
        // Swapping the specs lets every later step compare them with the unrotated video width and
        // height.
        if (this.videoRotation == 90 || this.videoRotation == 270) {
            int temp = height;
            height = width;
            width = temp;
        }
        // These are used only when the video size is not yet known (either side 0 or less);
        // getDefaultSize then picks the spec size or the video dimension depending on the spec
        // mode.
        int defaultWidth = View.getDefaultSize(this.videoWidth, width);
        int defaultHeight = View.getDefaultSize(this.videoHeight, height);
        if (this.aspectMode != 3) {
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                int widthMode = View.MeasureSpec.getMode(width);
                width = View.MeasureSpec.getSize(width);
                int heightMode = View.MeasureSpec.getMode(height);
                height = View.MeasureSpec.getSize(height);
                // Example for mode 0, a 1920x1080 video, no SAR, bounds 1000x1000: videoAspect
                // 1.7777778 beats displayAspect 1.0, so wider is true, height becomes (int)(1000 /
                // 1.7777778) = 562 and width stays 1000.
                if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
                    float widthF = width;
                    float heightF = height;
                    float displayAspect = widthF / heightF;
                    float videoAspect;
                    // Modes 4 and 5 ignore the video's size and use fixed 16:9 and 4:3 ratios,
                    // inverted to 9:16 and 3:4 for a quarter-turn rotation.
                    if (this.aspectMode == 4) {
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            videoAspect = 0.5625f;
                        } else {
                            videoAspect = 1.7777778f;
                        }
                    } else if (this.aspectMode == 5) {
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            videoAspect = 0.75f;
                        } else {
                            videoAspect = 1.3333334f;
                        }
                    } else {
                        videoAspect = (float) this.videoWidth / this.videoHeight;
                        // For example, 720x576 with SAR 16:15 gives 1.25 * 16 / 15 = 1.3333.
                        if (this.sarNum > 0 && this.sarDen > 0) {
                            videoAspect = videoAspect * this.sarNum / this.sarDen;
                        }
                    }
                    boolean wider = videoAspect > displayAspect;
                    // Mode 1 grows one side past its bound to cover it; in the example above,
                    // width becomes (int)(1000 * 1.7777778) = 1777 and height stays 1000.
                    if (this.aspectMode == 1) {
                        if (wider) {
                            width = (int) (heightF * videoAspect);
                        } else {
                            height = (int) (widthF / videoAspect);
                        }
                    } else if (this.aspectMode == 0 || this.aspectMode == 4 || this.aspectMode == 5) {
                        if (wider) {
                            height = (int) (widthF / videoAspect);
                        } else {
                            width = (int) (heightF * videoAspect);
                        }
                    } else if (wider) {
                        width = Math.min(this.videoWidth, width);
                        height = (int) (width / videoAspect);
                    } else {
                        height = Math.min(this.videoHeight, height);
                        width = (int) (height * videoAspect);
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                    if (this.videoWidth * height < this.videoHeight * width) {
                        width = this.videoWidth * height / this.videoHeight;
                    } else if (this.videoWidth * height > this.videoHeight * width) {
                        height = this.videoHeight * width / this.videoWidth;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY) {
                    int scaledHeight = this.videoHeight * width / this.videoWidth;
                    if (heightMode != View.MeasureSpec.AT_MOST || scaledHeight <= height) {
                        height = scaledHeight;
                    }
                } else if (heightMode == View.MeasureSpec.EXACTLY) {
                    int scaledWidth = this.videoWidth * height / this.videoHeight;
                    if (widthMode != View.MeasureSpec.AT_MOST || scaledWidth <= width) {
                        width = scaledWidth;
                    }
                } else {
                    int fitWidth;
                    if (heightMode == View.MeasureSpec.AT_MOST && this.videoHeight > height) {
                        fitWidth = this.videoWidth * height / this.videoHeight;
                    } else {
                        fitWidth = this.videoWidth;
                        height = this.videoHeight;
                    }
                    if (widthMode == View.MeasureSpec.AT_MOST && fitWidth > width) {
                        height = this.videoHeight * width / this.videoWidth;
                    } else {
                        width = fitWidth;
                    }
                }
            } else {
                width = defaultWidth;
                height = defaultHeight;
            }
        }
        this.measuredWidth = width;
        this.measuredHeight = height;
    }

    /**
     * These hold the last result, and are 0 before any measure call.
     */
    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    /**
     * Takes effect on the next measure call; nothing is recomputed here.
     */
    public void setAspectMode(int mode) {
        this.aspectMode = mode;
    }
}
