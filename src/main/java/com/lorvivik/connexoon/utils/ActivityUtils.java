package com.lorvivik.connexoon.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Helpers shared by the app's activities.
 */
public class ActivityUtils {

    /** The screens are laid out for a phone held upright; a tablet may turn them. */
    public static void setDefaultOrientation(Activity activity) {
        // smallestScreenWidthDp does not change with rotation, so the choice is the same in either
        // orientation.
        if (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
