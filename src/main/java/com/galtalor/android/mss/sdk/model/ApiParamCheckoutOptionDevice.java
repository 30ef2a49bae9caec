/*
 * Wraps one device id for a checkout option's device list.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamCheckoutOptionDevice {
    String device_id = "";

    public ApiParamCheckoutOptionDevice(String id) {
        this.device_id = id;
    }
}
