package com.galtalor.android.mss.sdk.model;

/**
 * Nest structure device.
 * This represent a single nest device (Thermostat or Protect)
 */
public class GaltalorNestDevice {

    /**
     * Empty-string defaults so getters return "" instead of null when the field is absent.
     */
    private String device_id = "";
    private String device_name = "";

    public String getDeviceId() {
        return this.device_id;
    }

    public String getDeviceName() {
        return this.device_name;
    }

}
