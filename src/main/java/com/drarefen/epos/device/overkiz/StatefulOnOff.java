package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A switch that reports whether it is on.
 */
public class StatefulOnOff extends AbstractStatefulOnOff {

    /**
     * All behaviour comes from AbstractStatefulOnOff; this class only names the type.
     */
    public StatefulOnOff(JSONObject json) {
        super(json);
    }
}
