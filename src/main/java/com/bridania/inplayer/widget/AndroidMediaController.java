/*
 * Extends the platform MediaController so that an optional support ActionBar shows and hides
 * together with the controller.
 */
package com.bridania.inplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

public class AndroidMediaController extends MediaController implements PlayerController {
    private ActionBar supportActionBar;
    private ArrayList<View> hiddenViews = new ArrayList<View>();

    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Brings the new bar in line with the controller's current visibility at once, and later show
     * and hide calls keep it in step. actionBar must not be null here, though show and hide
     * tolerate a null field.
     */
    public void setSupportActionBar(ActionBar actionBar) {
        supportActionBar = actionBar;
        if (isShowing()) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    @Override
    public void show() {
        super.show();
        if (supportActionBar != null) {
            supportActionBar.show();
        }

    }

    /**
     * Each view in hiddenViews is set to GONE and the list is then emptied, so a view added to it
     * is hidden once per hide.
     */
    @Override
    public void hide() {
        super.hide();
        if (supportActionBar != null)
            supportActionBar.hide();
        for (View view : hiddenViews) {
            view.setVisibility(GONE);
        }
        hiddenViews.clear();
    }

    private void init(Context context) {
    }
}
