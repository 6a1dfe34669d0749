/*
 * Static helpers that read the current display metrics and resources on each call; screenSize and
 * screenWidth are aliases that give the same values as getScreenSize and getScreenWidth.
 */
package defaults.filehider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Screen sizes and dp/px conversion.
 */
public class DisplayUtils {

    /**
     * Rounded to the nearest pixel: 5dp at density 2.625 gives 13px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The size of the app's display area in pixels in the current orientation, without the
     * system bars.
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // A fresh Point on each call, so callers may change it freely.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static Point screenSize(Context context) {
        return getScreenSize(context);
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    /**
     * ContextCompat does the theme-aware lookup the same way on every platform version.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * The system's status bar height, or 0 when the platform does not define one.
     */
    public static int getStatusBarHeight(Resources resources) {
        return getSystemDimension(resources, "status_bar_height");
    }

    private static int getSystemDimension(Resources resources, String name) {
        // getIdentifier returns 0 for a name the platform does not have, which becomes the 0
        // result instead of a Resources.NotFoundException.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
