/*
 * Plain holder for an event's origin: a type, user, device, device definition and detection, each
 * an empty string until filled and exposed only through getters.
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorSiteEventOrigin {

    private String type = "";
    private String user_id = "";
    private String device_id = "";
    private String device_definition_id = "";
    private String detection = "";


    public String getType() {
        return type;
    }

    public String getUserId() {
        return user_id;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getDeviceDefinitionId() {
        return device_definition_id;
    }

    public String getDetection() {
        return detection;
    }
}
