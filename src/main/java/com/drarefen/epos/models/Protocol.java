package com.drarefen.epos.models;

/**
 * The radio/cloud protocol of a device, read from the scheme of its device URL (<scheme>://<gatewayId>/<address>).
 */
public enum Protocol {
    ELIOT("eliot"),
    GALTALOR("galtalor"),
    HUE("hue"),
    IO("io"),
    OPENDOORS("opendoors"),
    ZIGBEE("zigbee"),
    ZWAVE("zwave");

    private final String mScheme;

    Protocol(String scheme) {
        mScheme = scheme;
    }

    public String getScheme() {
        return mScheme;
    }

    /** Whether the device URL belongs to the protocol. */
    public static boolean isProtocol(String deviceUrl, Protocol protocol) {
        return deviceUrl != null && protocol != null && deviceUrl.startsWith(protocol.mScheme + "://");
    }
}
