/*
 * Reads a dimension resource from the context as pixels and rounds it to the nearest int.
 */
package defaults.filehider;

import android.content.Context;

public final class DimensionUtils {

    public static int getDimensionPixels(Context context, int dimenId) {
        float value = context.getResources().getDimension(dimenId);
        return Math.round(value);
    }

}
