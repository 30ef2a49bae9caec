package com.lorvivik.connexoon.device.helper;

import com.drarefen.epos.device.Device;
import com.lorvivik.connexoon.alldevices.CPositionableExteriorVenetianBlind;

/**
 * Exterior venetian blind helpers.
 */
public class EVBHelper
{
    /**
     * @return true when the slats of this blind turn through 90 degrees (the device's saved
     * preference), false for 180 degrees or no preference
     */
    public static boolean isPref90(Device device)
    {
        // Constant-first equals makes a missing (null) preference give false, the same as 180
        // degrees.
        return CPositionableExteriorVenetianBlind.PREF_CHOICE_90.equals(CPositionableExteriorVenetianBlind.getPreferenceValue(device));
    }
}
