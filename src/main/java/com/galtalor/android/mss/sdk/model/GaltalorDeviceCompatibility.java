/*
 * Pairs a device definition with installed and max counts; package-private fields let classes in
 * this package set them.
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorDeviceCompatibility {
    GaltalorDeviceDefinition device = new GaltalorDeviceDefinition();

    int installed;

    int max;

    public GaltalorDeviceDefinition getDevice() {
        return device;
    }

    public int getInstalled() {
        return installed;
    }

    public int getMax() {
        return max;
    }
}
