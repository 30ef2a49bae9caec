package com.drarefen.epos.enums;

/**
 * The status of a device as a colour: green when it works, orange when it reports a defect (e.g. low battery),
 * red when it is unreachable or dead.
 */
public enum DeviceStatusColor {
    /**
     * Declared from best to worst, so ordinal() and compareTo follow severity.
     */
    ColorGreen, ColorOrange, ColorRed
}
