/*
 * Wraps a cumulative gas consumption meter as a plain Sensor built from its JSON, adding no
 * behaviour of its own.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Sensor;

import org.json.JSONObject;


/**
 * A consumption meter.
 */
public class CumulativeGasConsumptionSensor extends Sensor {

    public CumulativeGasConsumptionSensor(JSONObject json) {
        super(json);
    }
}
