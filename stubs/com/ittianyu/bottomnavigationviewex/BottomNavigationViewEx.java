package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Stand-in for BottomNavigationViewEx (not served on Maven Central): material's
 * BottomNavigationView, inflated from a layout, that can also select an item by its position.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks the item at index as the selected one, without telling the item-selected listener.
     * An index outside the menu is ignored.
     */
    public void setCurrentItem(int index) {
        Menu menu = getMenu();
        if (index >= 0 && index < menu.size()) {
            menu.getItem(index).setChecked(true);
        }
    }
}
