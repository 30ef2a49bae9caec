package com.galtalor.android.mss.sdk.model;

/**
 * Class to hold device datas<br />
 * You shouldn't have anything to do with all that, only here for documentation purpose.<br />
 */
public class GaltalorAllInOne extends GaltalorDeviceVideo {
    public static final String DEFINITION_ID_AIO_PLUS = "mss_aio_1_plus";
    public static final String DEFINITION_ID = "mss_aio_1";

    public static final String TYPE_ONE = "lorvivik_one";
    public static final String TYPE_PLUS = "lorvivik_one_plus";

    /**
     * Any video mode other than SD or FHD, including HD, becomes HD.
     */
    @Override
    public String getVideoMode() {
        // A null video mode would throw NullPointerException here, because a switch on a String
        // calls hashCode().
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
