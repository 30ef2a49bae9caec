/*
 * Video device type whose video mode getter passes "SD" and "FHD" through from the global settings
 * and reports any other string as "HD".
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorSic extends GaltalorDeviceVideo {

    public static final String DEFINITION_ID = "sp_indoor_cam1";

    @Override
    public String getVideoMode() {
        switch (getSettings().getGlobal().getVideoMode()) {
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
