/*
 * Wraps ViewPager's two touch entry points so that an IllegalArgumentException thrown while
 * handling a touch ends that event instead of propagating.
 */
package vault.videolocker.galleryvault.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The gallery's pager. A zoomed photo can hand the pager a touch stream it cannot follow
 * ("pointerIndex out of range"); such a touch is dropped instead of closing the app.
 */
public class ShowImagesViewPager extends ViewPager {

    public ShowImagesViewPager(Context context) {
        super(context);
    }

    public ShowImagesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False means the pager does not intercept this event, which is left to the zoomed
            // child.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event is reported as not consumed.
            return false;
        }
    }
}
