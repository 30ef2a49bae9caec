package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A tilted (roof) window sent to a position.
 */
public class PositionableTiltedWindow extends AbstractPositionableClosure {

    /**
     * All behaviour comes from AbstractPositionableClosure; this class only names the type.
     */
    public PositionableTiltedWindow(JSONObject json) {
        super(json);
    }
}
