package com.lorvivik.connexoon;

import androidx.annotation.StringRes;

/**
 * Texts shared by the Connexoon apps.
 */
public class ConnexoonCompatabilityHelper {

    public static String getCompatibleString(@StringRes int stringId) {
        // Connexoon.CONTEXT must already be set by the application class.
        return Connexoon.CONTEXT.getString(stringId);
    }
}
