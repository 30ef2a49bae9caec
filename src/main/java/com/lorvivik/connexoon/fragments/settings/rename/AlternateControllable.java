/*
 * Holds the controllable type name, display name and icon for one alternate choice offered when
 * renaming a device.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.graphics.Bitmap;

import com.lorvivik.connexoon.Connexoon;

/**
 * Class identifying an alternate controllable name and icon
 */
public class AlternateControllable {

    /** Alternate controllable name */
    public String swapControllable;
    /** Alternate name */
    public String swapName;
    /** Alternate icon */
    public Bitmap swapBitmap;

    /**
     * Resolves the string resource id at construction through the app-wide context, so swapName is
     * already plain text.
     */
    public AlternateControllable(String controllable, int alternateName, Bitmap bitmap) {
        this.swapControllable = controllable;
        this.swapBitmap = bitmap;
        this.swapName = Connexoon.CONTEXT.getString(alternateName);
    }

    /**
     * Stores the given display name as is.
     */
    public AlternateControllable(String controllable, String alternateName, Bitmap bitmap) {
        this.swapControllable = controllable;
        this.swapBitmap = bitmap;
        this.swapName = alternateName;
    }

}
