/*
 * A single helper that converts dp to pixels with the screen's density factor.
 */
package defaults.downloader;

import android.content.Context;

public class DisplayMatrix {

    /**
     * Converts dp to pixels without rounding: 2.5dp at density 3 gives 7.5px.
     */
    public static float getdisplayDensity(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
