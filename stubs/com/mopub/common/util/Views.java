package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Stand-in for MoPub's Views helper (the MoPub SDK is not served on Maven Central).
 */
public class Views {

    /**
     * Detaches view from its parent, if it has one. A null view is ignored.
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
