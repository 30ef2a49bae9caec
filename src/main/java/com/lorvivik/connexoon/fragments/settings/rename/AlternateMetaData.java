/*
 * Identifies an alternate by a metadata value instead of a controllable type, so the inherited
 * controllable is always null.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.graphics.Bitmap;

/**
 * Class identifying an alternate metadata name and icon
 */
public class AlternateMetaData extends AlternateControllable {

    /** Alternate metadata */
    public String swapMetaData;

    public AlternateMetaData(String metadata, int alternateName, Bitmap bitmap) {
        // The int constructor still resolves the resource id to text through the parent
        // constructor.
        super(null, alternateName, bitmap);
        this.swapMetaData = metadata;
    }

    public AlternateMetaData(String metadata, String alternateName, Bitmap bitmap) {
        super(null, alternateName, bitmap);
        this.swapMetaData = metadata;
    }

}
