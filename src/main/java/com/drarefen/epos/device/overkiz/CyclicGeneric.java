package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;

import org.json.JSONObject;


/**
 * A cyclic receiver of any kind of opener.
 */
public class CyclicGeneric extends Device {

    /**
     * Extends Device directly, not AbstractCyclicDevice like the other cyclic openers.
     */
    public CyclicGeneric(JSONObject json) {
        super(json);
    }
}
