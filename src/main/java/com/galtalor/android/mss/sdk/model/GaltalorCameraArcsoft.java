package com.galtalor.android.mss.sdk.model;

/**
 * Class to hold device datas<br />
 * You shouldn't have anything to do with all that, only here for documentation purpose.<br />
 */
public class GaltalorCameraArcsoft extends GaltalorDevice {
    /**
     * Has the same id as GaltalorCamera.DEFINITION_ID_COMPATIBILITY, so code that matches on this id
     * cannot tell the two classes apart.
     */
    public static final String DEFINITION_ID = "mss_camera";
}
