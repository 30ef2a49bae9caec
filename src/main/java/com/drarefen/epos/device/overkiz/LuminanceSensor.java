package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Sensor;

import org.json.JSONObject;


/**
 * A light sensor: core:LuminanceState in lux.
 */
public class LuminanceSensor extends Sensor {

    /**
     * Adds only a luminance reader to Sensor.
     */
    public LuminanceSensor(JSONObject json) {
        super(json);
    }

    /** Lux, 0 when unknown. */
    public int currentLuminance() {
        // The fallback 0 is the same as a fully dark reading, so the two cannot be told apart.
        return getIntStateValue("core:LuminanceState", 0);
    }
}
