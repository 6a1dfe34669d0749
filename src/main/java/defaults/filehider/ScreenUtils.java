/*
 * Thin wrappers that change a window's flags, forward size conversions to DisplayUtils, and report
 * multi-window mode.
 */
package defaults.filehider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;

/**
 * Window flags and screen helpers for the full-screen gallery and the player.
 */
public class ScreenUtils {

    /**
     * Adds WindowManager.LayoutParams flags to the activity's window.
     */
    public static void applyWindowFlags(Activity activity, int flags) {
        // Flags are ORed into those already set, so flags added elsewhere stay on;
        // clearWindowFlags removes only the bits passed.
        activity.getWindow().addFlags(flags);
    }

    /**
     * Clears WindowManager.LayoutParams flags from the activity's window.
     */
    public static void clearWindowFlags(Activity activity, int flags) {
        activity.getWindow().clearFlags(flags);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static Point getScreenSize(Context context) {
        return DisplayUtils.getScreenSize(context);
    }

    /**
     * True while the activity shares the screen (split screen or freeform), from Android 7.0 on.
     */
    public static boolean isInMultiWindow(Activity activity) {
        // The version check comes first, so isInMultiWindowMode is never called where it does not
        // exist; older versions always give false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }
}
