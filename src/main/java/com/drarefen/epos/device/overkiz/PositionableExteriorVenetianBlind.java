/*
 * Reads the slats orientation of an exterior venetian blind, from the device's current states or
 * from the states an action would set, on top of the position handling it inherits.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.models.Action;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.SLATE_ORIENTATION;

/**
 * An exterior venetian blind: position and slats orientation.
 */
public class PositionableExteriorVenetianBlind extends AbstractPositionableDevice {

    public PositionableExteriorVenetianBlind(JSONObject json) {
        super(json);
    }

    /**
     * Falls back to -1 when the orientation can't be read.
     */
    public int getCurrentSlatesOrientation() {
        return getIntStateValue(SLATE_ORIENTATION, -1);
    }

    public int getSlatesOrientationFromAction(Action action) {
        return getIntStateFromAction(action, SLATE_ORIENTATION, -1);
    }
}
