package com.drarefen.epos.listeners;

import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;

import java.util.List;

/**
 * Changes of the devices known to DeviceManager.
 */
public interface DeviceManagerListener {
    void onDeviceCreated(String deviceUrl);

    void onDeviceUpdated(String deviceUrl);

    void onDeviceRemoved(String deviceUrl);

    /**
     * Each callback names the device by its URL; the lists carry what changed.
     */
    void onDeviceStateChanged(String deviceUrl, List<DeviceState> states);

    void onDeviceAttributeChanged(String deviceUrl, List<DeviceAttribute> attributes);

    /** Several devices changed at once (e.g. after a reload). */
    void onDeviceEvent(List<String> deviceUrls);
}
