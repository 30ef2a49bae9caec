/*
 * An interior venetian blind that adds its slats orientation, read from current state or from an
 * action, to the position handling it inherits.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.models.Action;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.SLATE_ORIENTATION;

/**
 * An interior venetian blind: position and slats orientation.
 */
public class PositionableVenetianBlind extends AbstractPositionableDevice {

    public PositionableVenetianBlind(JSONObject json) {
        super(json);
    }

    /**
     * Both getters fall back to -1 when the orientation can't be read.
     */
    public int getCurrentSlateOrientation() {
        return getIntStateValue(SLATE_ORIENTATION, -1);
    }

    public int getSlateOrientationFromAction(Action action) {
        return getIntStateFromAction(action, SLATE_ORIENTATION, -1);
    }
}
