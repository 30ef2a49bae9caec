package com.galtalor.android.mss.sdk.model;

/**
 * Progress message of a tag calibration started on a device.
 */
public class WsMsgTagCalibration extends WsMsg {
    /**
     * The key carried by calibration progress messages.
     */
    public final static String KEY = "calibration.progress";
}
