package com.galtalor.android.mss.sdk.model;

/**
 * Class to hold device datas<br />
 * You shouldn't have anything to do with all that, only here for documentation purpose.<br />
 */
public class GaltalorCamera extends GaltalorDeviceVideo {
    public static final String DEFINITION_ID = "mss_camera_galtalor_1";

    public static final String DEFINITION_ID_COMPATIBILITY = "mss_camera";

    @Override
    public String getVideoMode() {
        // Only two modes exist for this model: HD when the HD flag is set, SD otherwise.
        return (getSettings().getGlobal().isHdvideoEnabled() ? "HD" : "SD");
    }
}
