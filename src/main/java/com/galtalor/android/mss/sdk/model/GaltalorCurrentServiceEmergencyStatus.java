/*
 * Status of one emergency-related option: a provider, a linked code and the displayed, available
 * and warning flags, which default to empty or false. GaltalorCurrentService uses this type for
 * three separate options.
 */
package com.galtalor.android.mss.sdk.model;

/**
 * You shouldn't have anything to do with this class
 */
public class GaltalorCurrentServiceEmergencyStatus {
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
