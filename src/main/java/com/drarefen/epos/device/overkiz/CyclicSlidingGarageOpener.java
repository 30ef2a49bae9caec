package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A sliding garage door opener that runs one cycle per command.
 */
public class CyclicSlidingGarageOpener extends AbstractCyclicDevice {

    /**
     * All behaviour comes from AbstractCyclicDevice; nothing is added here.
     */
    public CyclicSlidingGarageOpener(JSONObject json) {
        super(json);
    }
}
