/*
 * Device subclass that only adds the definition id "mss_remote".
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorFob extends GaltalorDevice {

    // ---- CONSTANTS --------------------------------------------------------

    public static final String DEFINITION_ID = "mss_remote";
}
