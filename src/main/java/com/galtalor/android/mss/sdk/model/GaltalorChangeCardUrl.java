package com.galtalor.android.mss.sdk.model;

/**
 * Class to hold the location of the change card page
 * You shouldn't have anything to do with this class
 */
public class GaltalorChangeCardUrl {
    /**
     * Stays empty when the response has no location.
     */
    private String location = "";

    public String getLocation() {
        return location;
    }
}
