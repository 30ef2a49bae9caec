package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A window sent to a position.
 */
public class PositionableWindow extends AbstractPositionableClosure {

    /**
     * All behaviour comes from AbstractPositionableClosure; this class only names the type.
     */
    public PositionableWindow(JSONObject json) {
        super(json);
    }
}
