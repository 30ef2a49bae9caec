package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;

import org.json.JSONObject;


/**
 * A heating circuit of a boiler.
 */
public class DeDietrichHeatingCircuit extends Device {

    /**
     * Adds nothing to Device; the class type alone identifies the circuit.
     */
    public DeDietrichHeatingCircuit(JSONObject json) {
        super(json);
    }
}
