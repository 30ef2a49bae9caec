/*
 * Device subclass that only adds the definition id "mss_extender".
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorExtender extends GaltalorDevice {

    // ---- CONSTANTS --------------------------------------------------------

    public static final String DEFINITION_ID = "mss_extender";
}
