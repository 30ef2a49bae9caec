package com.galtalor.android.mss.sdk.model;

/**
 * Galtalor link (plug) model.
 * This represent a link device from the GaltalorSite.
 */
public class GaltalorLink extends GaltalorDevice {
    /**
     * The current definition_id of the devices.
     */
    public static final String DEFINITION_ID = "mss_plug";
}
