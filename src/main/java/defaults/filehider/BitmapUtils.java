/*
 * One null-safe check; the null test comes first, so the recycled and size calls never run on a
 * null bitmap.
 */
package defaults.filehider;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * True for a bitmap that can be drawn: not null, not recycled and not empty.
     */
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }
}
