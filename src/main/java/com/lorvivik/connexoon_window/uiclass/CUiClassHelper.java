/*
 * Formats a UI class label with a count, e.g. "Siren" and 3 give "Siren (3)".
 */
package com.lorvivik.connexoon_window.uiclass;

public class CUiClassHelper {

    public static String getUiLabel(String uiClassName, int nbActive) {
        final String label = uiClassName + " (" + nbActive + ")";
        return label;
    }

}
