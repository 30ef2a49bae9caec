/*
 * Resolves a colour resource id to its colour value through the static Connexoon.CONTEXT, so
 * callers need no Context of their own.
 */
package com.lorvivik.connexoon.utils;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.lorvivik.connexoon.Connexoon;

/**
 * Colour values of colour resources.
 */
public class ColorUtils {

    public static int getColorFromRes(@ColorRes int colorId) {
        return ContextCompat.getColor(Connexoon.CONTEXT, colorId);
    }
}
