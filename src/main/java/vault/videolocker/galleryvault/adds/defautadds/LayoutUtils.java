/*
 * Builds FrameLayout parameters from dp sizes converted with DisplayMatrix.getdisplayDensity.
 */
package vault.videolocker.galleryvault.adds.defautadds;

import android.content.Context;
import android.widget.FrameLayout;

import defaults.downloader.DisplayMatrix;

public class LayoutUtils {

    private static int dpToPx(Context context, float dp) {
        return (int) DisplayMatrix.getdisplayDensity(context, dp);
    }

    // negative values (e.g. MATCH_PARENT, WRAP_CONTENT) are passed through unchanged
    private static int dpToPxOrRaw(Context context, float dp) {
        return (int) (dp >= 0 ? dpToPx(context, dp) : dp);
    }

    /**
     * The first value becomes the width and the second the height; each is converted to pixels and
     * truncated, or kept as is when negative.
     */
    public static FrameLayout.LayoutParams createLayoutParams(final Context context, final int marginTop, final float height) {
        int width = dpToPxOrRaw(context, marginTop);
        int top = dpToPxOrRaw(context, height);
        return new FrameLayout.LayoutParams(width, top);
    }
}
