package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;

import org.json.JSONObject;


/**
 * A Hue bridge (the gateway of the Hue lights).
 */
public class HueBridge extends Device {

    /**
     * Adds nothing to Device; the class type alone identifies the bridge.
     */
    public HueBridge(JSONObject json) {
        super(json);
    }
}
