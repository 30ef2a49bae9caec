package com.drarefen.epos.listeners;

import java.util.List;

/**
 * The alternative controllable names of a device (DeviceManager.requestAlternativeControllables).
 */
public interface AlternativeControllablesListener {
    /**
     * The list belongs to the device whose URL is given.
     */
    void onAlternativeControllablesReceived(String deviceUrl, List<String> alternativeControllables);
}
