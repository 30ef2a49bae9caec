package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A swinging gate opener that runs one cycle per command.
 */
public class CyclicSwingingGateOpener extends AbstractCyclicDevice {

    /**
     * All behaviour comes from AbstractCyclicDevice; nothing is added here.
     */
    public CyclicSwingingGateOpener(JSONObject json) {
        super(json);
    }
}
