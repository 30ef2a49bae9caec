/*
 * Camera device model with a fixed definition id and warning locales. getVideoMode passes "SD" and
 * "FHD" from the global settings through unchanged and turns every other value, "HD" included,
 * into "HD".
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorSoc extends GaltalorDeviceVideo {

    public static final String[] AVAILABLE_WARNING_LOCALES = { "fr_FR", "en_US" };
    public static final String DEFINITION_ID = "sp_outdoor_cam1";

    @Override
    public String getVideoMode() {
        switch(getSettings().getGlobal().getVideoMode()){
            case "SD":
                return "SD";
            case "FHD":
                return "FHD";
            case "HD":
            default:
                return "HD";
        }
    }

}
