/*
 * One camera's entry in the CVR status list. GaltalorCurrentServiceCvrStatus reads isCvrActive()
 * and getDeviceId() from these entries to build its set of device ids that have CVR.
 */
package com.galtalor.android.mss.sdk.model;

/**
 * You shouldn't have anything to do with this class
 */
public class GaltalorCurrentServiceCameraStatus {
    private int price = 0;

    private String camera_name = "";

    private String device_id = "";

    private boolean cvr_active = false;

    private boolean uninstalled = false;

    public int getPrice() {
        return price;
    }

    public String getCameraName() {
        return camera_name;
    }

    public String getDeviceId() {
        return device_id;
    }

    public boolean isCvrActive() {
        return cvr_active;
    }

    public boolean isUninstalled() {
        return uninstalled;
    }
}
