package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A light that reports whether it is on.
 */
public class StatefulOnOffLight extends AbstractStatefulOnOff {

    /**
     * All behaviour comes from AbstractStatefulOnOff; this class only names the type.
     */
    public StatefulOnOffLight(JSONObject json) {
        super(json);
    }
}
