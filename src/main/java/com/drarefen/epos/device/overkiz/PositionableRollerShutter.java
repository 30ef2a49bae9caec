package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A roller shutter sent to a position.
 */
public class PositionableRollerShutter extends AbstractPositionableClosure {

    /**
     * All behaviour comes from AbstractPositionableClosure; this class only names the type.
     */
    public PositionableRollerShutter(JSONObject json) {
        super(json);
    }
}
