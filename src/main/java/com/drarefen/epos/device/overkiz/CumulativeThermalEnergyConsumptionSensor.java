/*
 * Wraps a cumulative thermal energy meter as a plain Sensor built from its JSON, adding no
 * behaviour of its own.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Sensor;

import org.json.JSONObject;


/**
 * A consumption meter.
 */
public class CumulativeThermalEnergyConsumptionSensor extends Sensor {

    public CumulativeThermalEnergyConsumptionSensor(JSONObject json) {
        super(json);
    }
}
