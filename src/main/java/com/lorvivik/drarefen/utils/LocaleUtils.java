package com.lorvivik.drarefen.utils;

import com.lorvivik.connexoon.Connexoon;

/**
 * Language helpers.
 */
public class LocaleUtils {

    /** The language part of the account site's URLs for a device language (see Connexoon). */
    public static String getModulatedLocaleString(String language) {
        // This only forwards to Connexoon; the mapping is kept there alone.
        return Connexoon.getModulatedLocaleString(language);
    }
}
