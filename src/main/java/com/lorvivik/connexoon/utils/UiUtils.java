/*
 * Helpers that set enabled state with a matching opacity, visibility, or checked state; the
 * varargs methods skip null entries.
 */
package com.lorvivik.connexoon.utils;

import android.view.View;
import android.widget.CompoundButton;

public class UiUtils {

    /**
     * A disabled view is drawn at 25% opacity and re-enabling restores full opacity; a null view
     * throws.
     */
    public static void disableView(View view, boolean disabled) {
        if (disabled) {
            view.setAlpha(0.25f);
            view.setEnabled(false);
        } else {
            view.setAlpha(1f);
            view.setEnabled(true);
        }
    }

    /**
     * The visibility argument is a View constant such as VISIBLE, INVISIBLE or GONE, and it is
     * applied to every non-null view.
     */
    public static void viewVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(visibility);
        }
    }

    public static void checked(boolean checked, CompoundButton... buttons){
        for(CompoundButton button:buttons){
            if(button != null) button.setChecked(checked);
        }
    }
}
