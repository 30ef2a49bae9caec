package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A garage door opener that runs one cycle (open, or close) per command.
 */
public class CyclicGarageDoor extends AbstractCyclicDevice {

    /**
     * All behaviour comes from AbstractCyclicDevice; nothing is added here.
     */
    public CyclicGarageDoor(JSONObject json) {
        super(json);
    }
}
