/*
 * Status of the GSM network option. It has the same fields and defaults as
 * GaltalorCurrentServiceEmergencyStatus but is a separate type, so one cannot stand in for the
 * other.
 */
package com.galtalor.android.mss.sdk.model;

/**
 * You shouldn't have anything to do with this class
 */
public class GaltalorCurrentServiceGsmNetworkStatus {
    private String provider = "";

    private boolean displayed = false;

    private boolean available = false;

    private String linked_code = "";

    private boolean warning = false;

    public String getProvider() {
        return provider;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getLinkedCode() {
        return linked_code;
    }

    public boolean isWarning() {
        return warning;
    }
}
