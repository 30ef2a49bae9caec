/*
 * Wraps a cumulative electric consumption meter as a plain Sensor built from its JSON, adding no
 * behaviour of its own.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Sensor;

import org.json.JSONObject;


/**
 * A consumption meter.
 */
public class CumulativeElectricPowerConsumptionSensor extends Sensor {

    public CumulativeElectricPowerConsumptionSensor(JSONObject json) {
        super(json);
    }
}
