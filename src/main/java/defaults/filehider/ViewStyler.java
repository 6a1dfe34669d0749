/*
 * Applies colors, alpha, images and backgrounds to views picked out of a view tree by tag or id.
 * Each method walks the tree level by level with a queue, adding a group's children as it is
 * visited. The walk stops when poll returns null on an empty queue. Resources come from a static
 * application context that getInstance sets. The instance can only be reached through getInstance,
 * so that context is assigned before any method runs.
 */
package defaults.filehider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.LinkedBlockingDeque;

import vault.videolocker.galleryvault.application.MyApplication;

public class ViewStyler {

    private static Context appContext;
    private static ViewStyler instance = new ViewStyler();

    private ViewStyler() {
    }

    public static ViewStyler getInstance() {
        // Reassigned on every call, so a context that was null at first use is replaced on the
        // next call.
        appContext = MyApplication.getApplicationContext_();
        return instance;
    }

    public void setTextColorByTag(View view, int colorRes, String tag) {
        // Breadth-first iteration over the view tree
        LinkedBlockingDeque<View> nodes = new LinkedBlockingDeque<>();
        nodes.add(view);
        View current;
        int i;

        while ((current = nodes.poll()) != null) {
            // Only non-group leaves are checked. A tag matches when its toString equals tag, and a
            // null tag argument matches nothing.
            if (current instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) current;
                int childCount = vg.getChildCount();
                for (i = 0; i < childCount; i++) {
                    nodes.add(vg.getChildAt(i));
                }
            } else if (current instanceof TextView) {
                Object currentTag = current.getTag();
                if (currentTag != null && currentTag.toString().equals(tag)) {
                    ((TextView) current).setTextColor(appContext.getResources().getColor(colorRes));
                }
            }
        }
    }

    public void setAlphaByTag(View view, int resId, String tag) {
        // Alpha comes from a string resource parsed as a float, e.g. "0.5" gives half opacity.
        // Text that is not a number throws NumberFormatException.
        if (tag == null) {
            // We don't have tag for this property - apply style once.
            view.setAlpha(Float.parseFloat(appContext.getResources().getString(resId)));
        } else {
            // Breadth-first iteration over the view tree
            LinkedBlockingDeque<View> nodes = new LinkedBlockingDeque<>();
            nodes.add(view);
            View current;

            while ((current = nodes.poll()) != null) {
                if (current instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) current).getChildCount(); i++) {
                        nodes.add(((ViewGroup) current).getChildAt(i));
                    }
                }

                // Unlike setTextColorByTag, every node is checked for the tag, including groups
                // and the root itself.
                Object currentTag = current.getTag();
                if (currentTag != null && currentTag.toString().equals(tag)) {
                    // The string is read and parsed again for each matching view.
                    current.setAlpha(Float.parseFloat(appContext.getResources().getString(resId)));
                }
            }
        }
    }

    public void setImageResourceById(View view, int imageResId, int viewId) {
        // Breadth-first iteration over the view tree
        LinkedBlockingDeque<View> nodes = new LinkedBlockingDeque<>();
        nodes.add(view);
        View current;
        int i;

        while ((current = nodes.poll()) != null) {
            if (current instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) current;
                int childCount = vg.getChildCount();
                for (i = 0; i < childCount; i++) {
                    nodes.add(vg.getChildAt(i));
                }
            } else if (current instanceof AppCompatImageView) {
                // Only AppCompatImageView leaves are checked, and every match with viewId gets the
                // image, not just the first.
                if (current.getId() == viewId) {
                    ((ImageView) current).setImageResource(imageResId);
                }
            }
        }
    }

    public void setBackgroundByTag(View view, int resId, String tag) {
        if (tag == null) {
            // Apply style only once if there is no tag for it
            setBackgroundRes(view, resId);
        } else {
            // Breadth-first iteration over the view tree
            LinkedBlockingDeque<View> nodes = new LinkedBlockingDeque<>();
            nodes.add(view);
            View current;

            while ((current = nodes.poll()) != null) {
                if (current instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) current;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        nodes.add(vg.getChildAt(i));
                    }
                }

                // As in setAlphaByTag, groups and the root are matched too. A tagged container
                // therefore gets the background as well as its tagged children.
                Object currentTag = current.getTag();
                if (currentTag != null && currentTag.toString().equals(tag)) {
                    setBackgroundRes(current, resId);
                }
            }
        }

    }

    /**
     * Thin wrapper that setBackgroundByTag uses in both the single-view and tagged cases.
     */
    public void setBackgroundRes(View view, int resId) {
        view.setBackgroundResource(resId);
    }
}
