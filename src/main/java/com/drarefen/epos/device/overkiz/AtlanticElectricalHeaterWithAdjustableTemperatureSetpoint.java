package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;

import org.json.JSONObject;


/**
 * An electrical heater with a temperature set point.
 */
public class AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint extends Device {

    /**
     * This class adds no members, so reading and commands come from Device alone.
     */
    public AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint(JSONObject json) {
        super(json);
    }
}
