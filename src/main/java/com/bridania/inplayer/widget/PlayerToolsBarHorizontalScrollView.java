/*
 * Horizontal scroll container whose layout helpers are set from outside: setItemWidth,
 * setSpaceView, setMoreView and setToolCounts come before refresh, which then sizes the filler and
 * toggles the more view. Scroll and touch events are forwarded to an optional listener, and the
 * auto-hide child is looked up by id on every scroll change.
 */
package com.bridania.inplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The player's tool bar: a row of tools, each itemWidth wide, of which at most maxTools show at
 * once. When all of them fit, the space view fills the free slots and the "more" view is hidden;
 * otherwise the row scrolls and the "more" view shows. The auto-hide view hides once the row is
 * scrolled away from its start.
 */
public class PlayerToolsBarHorizontalScrollView extends HorizontalScrollView {

    public interface ToolBarScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);

        void onScrollFinished();
    }

    private int itemWidth;
    private View spaceView;
    private View moreView;
    private int autoHideViewId;
    /**
     * Default row capacity until setToolCounts overrides it.
     */
    private int maxTools = 7;
    private int outCount;
    private ToolBarScrollListener listener;

    public PlayerToolsBarHorizontalScrollView(Context context) {
        super(context);
    }

    public PlayerToolsBarHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setSpaceView(View spaceView) {
        this.spaceView = spaceView;
    }

    public void setMoreView(View moreView) {
        this.moreView = moreView;
    }

    public void setAutoHideViewId(int autoHideViewId) {
        this.autoHideViewId = autoHideViewId;
    }

    public void setPlayerToolBarScrollListener(ToolBarScrollListener listener) {
        this.listener = listener;
    }

    public int getOutCount() {
        return outCount;
    }

    public void setToolCounts(int maxTools, int outCount) {
        this.maxTools = maxTools;
        this.outCount = outCount;
    }

    public void refresh() {
        // Equal counts still fit, e.g. 7 of 7 leaves a 0-wide space and no more view.
        boolean fits = outCount <= maxTools;
        if (moreView != null) {
            moreView.setVisibility(fits ? View.GONE : View.VISIBLE);
        }
        if (spaceView != null) {
            ViewGroup.LayoutParams lp = spaceView.getLayoutParams();
            if (lp != null) {
                // e.g. maxTools 7, outCount 4, itemWidth 48 gives a space of 3 * 48 = 144 px; when
                // the tools overflow it collapses to 0.
                lp.width = fits ? (maxTools - outCount) * itemWidth : 0;
                spaceView.setLayoutParams(lp);
            }
        }
        // Lays out again so the new space width and more-view visibility take effect.
        requestLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Id 0 means none was set; findViewById searches this view and its children.
        View autoHide = autoHideViewId == 0 ? null : findViewById(autoHideViewId);
        if (autoHide != null) {
            // Invisible keeps its space, so the row does not shift while scrolling.
            autoHide.setVisibility(l > 0 ? View.INVISIBLE : View.VISIBLE);
        }
        if (listener != null) {
            listener.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Fires when the finger lifts or the gesture is cancelled, even if no scroll happened; a
        // fling may still be moving.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onScrollFinished();
        }
        return handled;
    }
}
