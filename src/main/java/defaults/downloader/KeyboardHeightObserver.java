/*
 * Watches the activity's content view on every global layout pass to detect the soft keyboard.
 * When the visible window height changes, it sets the content view's layout height to the visible
 * area, requests a layout, and reports shown or hidden to a listener. The listener is static, so
 * the most recent attach replaces it for every observer.
 */
package defaults.downloader;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightObserver {
    private static KeyboardVisibilityListener listener;
    private int previousHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;

    private KeyboardHeightObserver(Activity activity) {
        // Requires the content FrameLayout to have a child whose params are
        // FrameLayout.LayoutParams; otherwise construction throws, and attach catches it.
        this.contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        this.contentLayoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
        // The anonymous listener holds this observer, so the view tree keeps the observer alive
        // without any other reference.
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                KeyboardHeightObserver.this.updateKeyboardState();
            }
        });
    }

    public static void attach(Activity activity, KeyboardVisibilityListener keyboardVisibilityListener) {
        try {
            new KeyboardHeightObserver(activity);
            // Set only after construction succeeds, so a failed attach leaves the previous
            // listener in place.
            listener = keyboardVisibilityListener;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(activity, e);
        } catch (Error e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(activity, e);
        }
    }

    public void updateKeyboardState() {
        int visibleHeight = getVisibleHeight();
        // previousHeight starts at 0, so the first layout pass always runs this block.
        if (visibleHeight != this.previousHeight) {
            int height = this.contentView.getRootView().getHeight();
            // The covered height. With a root height of 2000 and a visible height of 1200, 800 is
            // covered, which is more than 500, so the keyboard counts as shown and the content
            // height becomes 1200.
            int i = height - visibleHeight;
            // The keyboard counts as shown once it covers more than a quarter of the root view
            if (i > height / 4) {
                this.contentLayoutParams.height = height - i;
                if (listener != null) {
                    listener.onKeyboardVisibilityChanged(true);
                }
            } else {
                this.contentLayoutParams.height = visibleHeight;
                if (listener != null) {
                    listener.onKeyboardVisibilityChanged(false);
                }
            }
            this.contentView.requestLayout();
            this.previousHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        // On API 19 and lower the frame's own height is used; above that, rect.bottom is used,
        // which also counts the area above the frame's top.
        if (Build.VERSION.SDK_INT <= 19) {
            return rect.bottom - rect.top;
        }
        return rect.bottom;
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }
}
