package com.lorvivik.drarefen.utils;

import android.view.View;
import android.widget.CompoundButton;

/**
 * General methods to manage UI easily.
 *
 */
public class UiUtils {

    /**
     * Disables a view.
     *
     * @param view      View to disable
     * @param isDisable True to disable the view, False to enable the view
     */
    public static void disableView(View view, boolean isDisable) {
        // Dimming to a quarter alpha gives the disabled look; alpha and enabled state are always
        // changed together, so a view is never faded yet clickable.
        if (isDisable) {
            view.setAlpha(0.25f);
            view.setEnabled(false);
        } else {
            view.setAlpha(1.0f);
            view.setEnabled(true);
        }
    }

    /**
     * Sets visibility of a set of views either hidden or not.
     *
     * @param visibility View visibility (e.g: View.VISIBLE)
     * @param v          Set of views to which to apply the visibility
     */
    public static void viewVisibility(int visibility, View... v) {
        // Null entries are skipped so callers can pass views that a layout may not contain.
        for (View view : v) {
            if (view != null)
                view.setVisibility(visibility);
        }
    }

    /**
     * Sets the checked state of a set of views either checked or not.
     *
     * @param isChecked State of the views to be set
     * @param v         Set of views to which to apply the checked state
     */
    public static void checked(boolean isChecked, CompoundButton... v) {
        // Null buttons are skipped, as in viewVisibility.
        for (CompoundButton view : v) {
            if (view != null)
                view.setChecked(isChecked);
        }
    }

    /**
     * Sets the onClickListener of a set of view.
     *
     * @param listener Listener to be set
     * @param views    Set of views
     */
    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        // Unlike the other helpers, a null view here throws, so every view passed must exist.
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }
}
