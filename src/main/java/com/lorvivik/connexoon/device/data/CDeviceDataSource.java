package com.lorvivik.connexoon.device.data;

import com.drarefen.epos.device.Device;

/**
 * Texts and icons a device type gives for its failures and locks (CDevice.getDeviceDataSource()).
 */
public interface CDeviceDataSource {

    String getAlertMessage(Device device);

    int getAlertIcon(Device device);

    String getSteerAlertMessage(Device device);

    boolean isCancelButtonClose();
}
