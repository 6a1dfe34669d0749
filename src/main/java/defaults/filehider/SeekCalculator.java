/*
 * Converts a horizontal drag in pixels into a fraction of the relevant screen side.
 */
package defaults.filehider;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Turns a horizontal drag into a seek fraction: a drag across the whole screen width is 1.0 (the
 * player seeks 22 s per 1.0). Portrait, or a multi-window layout, measures against the screen's
 * short side, landscape against its long side.
 */
public class SeekCalculator {

    public static float calculateSeek(Context context, float dxPx, boolean portrait) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int width = portrait ? shortSide : longSide;
        // On a 1080 by 2340 screen a 540 px drag gives 0.5 in portrait and about 0.23 in
        // landscape; a leftward drag is negative, and a zero width gives 0 instead of dividing by
        // zero.
        return width <= 0 ? 0f : dxPx / width;
    }
}
