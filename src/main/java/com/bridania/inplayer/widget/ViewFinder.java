/*
 * Chains view lookups and text updates. findView stores the match as the current view and returns
 * this, searching rootView when one is set and otherwise the activity. setText applies only when
 * the current view is a TextView, so a missing id silently does nothing.
 */
package com.bridania.inplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class ViewFinder {
    private View currentView;
    private View rootView;
    private Activity activity;
    private Context context;

    public ViewFinder(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    public ViewFinder findView(int id) {
        if (null == rootView) {
            currentView = activity.findViewById(id);
        } else {
            currentView = rootView.findViewById(id);
        }
        return this;
    }

    public ViewFinder setText(CharSequence text) {
        if (null != currentView && currentView instanceof TextView) {
            ((TextView) currentView).setText(text);
        }
        return this;
    }

    public View getView() {
        return currentView;
    }
}
