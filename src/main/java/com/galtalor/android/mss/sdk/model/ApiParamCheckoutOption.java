/*
 * Checkout option built only through newCvrOption, whose name is "cvr" followed by the camera
 * index. Its device list can then be replaced, either with ready device objects or with a set of
 * ids.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ApiParamCheckoutOption {
    private static final String CVR_OPTION = "cvr";

    /**
     * "cvr" followed by the camera index.
     */
    String name = "";
    List<ApiParamCheckoutOptionDevice> devices = new ArrayList<>();

    private ApiParamCheckoutOption() {
    }

    public static ApiParamCheckoutOption newCvrOption(int cameraIndex) {
        ApiParamCheckoutOption result = new ApiParamCheckoutOption();
        // Camera index 2 gives the name "cvr2".
        result.name = CVR_OPTION + cameraIndex;
        return result;
    }

    public ApiParamCheckoutOption setDevices(List<ApiParamCheckoutOptionDevice> devices) {
        this.devices = devices;
        return this;
    }

    /**
     * Discards any previous devices and wraps each id in a new device, in the set's iteration
     * order.
     */
    public ApiParamCheckoutOption setDevices(Set<String> deviceIds) {
        devices = new ArrayList<>();
        for (String deviceId : deviceIds) {
            ApiParamCheckoutOptionDevice toAdd = new ApiParamCheckoutOptionDevice(deviceId);
            devices.add(toAdd);
        }
        return this;
    }
}
