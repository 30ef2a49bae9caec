package com.drarefen.epos.device.overkiz;

import org.json.JSONObject;

/**
 * A garage door: open, closed or partly open (core:OpenClosedPartialState).
 */
public class PositionableGarageDoorWithPartialPosition extends AbstractGarageDoorWithPartialPosition {

    /**
     * All behaviour comes from AbstractGarageDoorWithPartialPosition, shared with the sliding
     * door.
     */
    public PositionableGarageDoorWithPartialPosition(JSONObject json) {
        super(json);
    }
}
