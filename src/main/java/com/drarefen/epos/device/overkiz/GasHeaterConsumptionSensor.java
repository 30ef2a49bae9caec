/*
 * Wraps a heater gas consumption meter as a plain Sensor built from its JSON, adding nothing of
 * its own.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Sensor;

import org.json.JSONObject;


/**
 * A consumption meter.
 */
public class GasHeaterConsumptionSensor extends Sensor {

    public GasHeaterConsumptionSensor(JSONObject json) {
        super(json);
    }
}
