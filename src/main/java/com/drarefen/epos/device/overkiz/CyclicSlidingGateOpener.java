package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A sliding gate opener that runs one cycle per command.
 */
public class CyclicSlidingGateOpener extends AbstractCyclicDevice {

    /**
     * All behaviour comes from AbstractCyclicDevice; nothing is added here.
     */
    public CyclicSlidingGateOpener(JSONObject json) {
        super(json);
    }
}
