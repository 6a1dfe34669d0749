/*
 * Guesses from the window's visible frame whether the soft keyboard is hidden.
 */
package defaults.filehider;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardUtils {

    /**
     * The soft keyboard is taken as shown when it covers more than a quarter of the window: the
     * visible display frame then ends well above the bottom of the root view.
     */
    public static boolean isKeyboardHidden(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        // With height 2000, a visible bottom of 1200 leaves 800 > 500, giving false; a bottom of
        // 1950 leaves 50, giving true.
        return height - visible.bottom <= height / 4;
    }
}
