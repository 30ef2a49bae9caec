/*
 * Contract for device-specific settings views: initDevice loads the device, update applies edits.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import com.drarefen.epos.device.Device;

public interface SpecialDeviceConfiguration {
    void initDevice(Device device);
    void update();
}
