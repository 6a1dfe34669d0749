/*
 * Hides and restores the system bars for one Activity, keeping the state in a visible flag and
 * telling one optional listener about changes. Every path ends in applySystemUiFlags. It sets or
 * clears the window fullscreen flag and rebuilds the decor view's whole system UI visibility value
 * from SdkLevel and DeviceQuirks checks. lock and unlock reuse the same hide and show paths.
 */
package defaults.filehider;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class FullscreenController {
    /**
     * Listener for visibility changes.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }

    private Activity activity;
    private VisibilityListener listener;
    private boolean visible = true;

    public FullscreenController(Activity activity) {
        this.activity = activity;
    }

    public boolean isVisible() {
        return visible;
    }

    public void hide() {
        hideInternal(false);
    }

    /**
     * With silent set, the flags are still applied but the listener is not called. This is how
     * lock hides the bars without a callback.
     */
    public void hideInternal(boolean silent) {
        visible = false;
        applySystemUiFlags(false);
        if (!silent && listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    public void show() {
        showInternal(false);
    }

    /**
     * Here silent skips only the flag update; the listener is notified either way.
     */
    public void showInternal(boolean silent) {
        visible = true;
        if (!silent) {
            applySystemUiFlags(true);
        }
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public void release() {
    }

    /**
     * setSystemUiVisibility replaces the whole value, so showing clears every hide flag at once.
     * Example: hiding on a KitKat device with no quirks gives LAYOUT_STABLE | LAYOUT_FULLSCREEN |
     * IMMERSIVE | FULLSCREEN. LOW_PROFILE and HIDE_NAVIGATION land only in the workaround mask,
     * which joins the value only when hasNavigationBugs is true.
     */
    private void applySystemUiFlags(boolean visible) {
        int visibility = 0;
        int notLayoutStableBottomWorkaround = 0;

        if (SdkLevel.isJellyBeanOrLater()) {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            notLayoutStableBottomWorkaround = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (!visible) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (SdkLevel.isIceCreamSandwichOrLater()) {
                notLayoutStableBottomWorkaround |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            } else {
                visibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            if (!DeviceQuirks.needsCombinedFlags()) {
                notLayoutStableBottomWorkaround |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (SdkLevel.isKitKatOrLater()) {
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
                if (SdkLevel.isJellyBeanOrLater()) {
                    visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            SdkLevel.isIceCreamSandwichOrLater();
        }
        if (DeviceQuirks.hasNavigationBugs()) {
            visibility |= notLayoutStableBottomWorkaround;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * Locks the screen: the bars go when hide is set.
     */
    public void lock(boolean hide) {
        // lock(false) changes nothing, and neither the state nor the listener is touched.
        if (hide) {
            hideInternal(true);
        }
    }

    public void unlock() {
        showInternal(false);
    }
}
