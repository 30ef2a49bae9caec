/*
 * Read-only holder for one event photo: its photo id plus the id and name of the device it belongs
 * to.
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorSiteEventPhoto {

    private String photo_id = "";
    private String device_id = "";
    private String device_name = "";


    public String getPhotoId() {
        return photo_id;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getDeviceName() {
        return device_name;
    }
}
