/*
 * Parameter object pairing a MAC address string with an integer duration.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamDeviceInstall {
    String mac;
    int duration;

    public ApiParamDeviceInstall(String mac, int duration) {
        this.mac = mac;
        this.duration = duration;
    }
}
