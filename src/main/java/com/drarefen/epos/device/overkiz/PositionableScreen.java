package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A screen (exterior blind) sent to a position.
 */
public class PositionableScreen extends AbstractPositionableClosure {

    /**
     * All behaviour comes from AbstractPositionableClosure; this class only names the type.
     */
    public PositionableScreen(JSONObject json) {
        super(json);
    }
}
