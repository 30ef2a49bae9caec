package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A tilted roller shutter sent to a position.
 */
public class PositionableTiltedRollerShutter extends AbstractPositionableClosure {

    /**
     * All behaviour comes from AbstractPositionableClosure; this class only names the type.
     */
    public PositionableTiltedRollerShutter(JSONObject json) {
        super(json);
    }
}
