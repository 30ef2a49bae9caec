package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A sliding garage door: open, closed or partly open.
 */
public class PositionableSlidingGarageDoorWithPartialPosition extends AbstractGarageDoorWithPartialPosition {

    /**
     * All behaviour comes from AbstractGarageDoorWithPartialPosition, shared with the swinging
     * door.
     */
    public PositionableSlidingGarageDoorWithPartialPosition(JSONObject json) {
        super(json);
    }
}
