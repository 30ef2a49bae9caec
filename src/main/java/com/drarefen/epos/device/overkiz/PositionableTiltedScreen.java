package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A tilted screen sent to a position.
 */
public class PositionableTiltedScreen extends AbstractPositionableClosure {

    /**
     * All behaviour comes from AbstractPositionableClosure; this class only names the type.
     */
    public PositionableTiltedScreen(JSONObject json) {
        super(json);
    }
}
