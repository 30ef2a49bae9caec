package com.galtalor.android.mss.sdk.model;

/**
 * Galtalor Pir model.
 * This represent a PIR device from the GaltalorSite.
 */
public class GaltalorPir extends GaltalorDevice {
    /**
     * The current definition_id of the devices.
     */
    public static final String DEFINITION_ID = "mss_pir";
}
