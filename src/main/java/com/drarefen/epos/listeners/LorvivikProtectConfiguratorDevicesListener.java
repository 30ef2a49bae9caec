/*
 * Reports the result of a device discovery: the found devices as strings on success, or an EPError
 * on failure.
 */
package com.drarefen.epos.listeners;

import com.drarefen.epos.models.EPError;

import java.util.List;

/**
 * Devices found by LorvivikProtectConfigurator.startDiscoverDevices.
 */
public interface LorvivikProtectConfiguratorDevicesListener {
    void onLorvivikProtectDevicesDiscoverySuccess(List<String> devices);

    void onLorvivikProtectDevicesDiscoveryError(EPError error);
}
