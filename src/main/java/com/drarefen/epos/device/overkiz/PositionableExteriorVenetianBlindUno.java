package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.models.Action;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.CLOSURE;
import static com.drarefen.epos.device.DeviceCommandUtils.TARGET_CLOSURE;
import static com.drarefen.epos.device.DeviceCommandUtils.SLATE_ORIENTATION;

/**
 * An exterior venetian blind that reports the position it was sent to.
 */
public class PositionableExteriorVenetianBlindUno extends Device {

    public PositionableExteriorVenetianBlindUno(JSONObject json) {
        super(json);
    }

    /**
     * Reads the CLOSURE value this action sets for the blind; -1 when it sets none.
     */
    public int getClosurePositionFromAction(Action action) {
        return getIntStateFromAction(action, CLOSURE, -1);
    }

    /**
     * Same -1 rule as getClosurePositionFromAction, for the slats orientation.
     */
    public int getSlatesOrientationFromAction(Action action) {
        return getIntStateFromAction(action, SLATE_ORIENTATION, -1);
    }

    /** The position last asked for (the device reports no other). */
    public int getTargetClosureState() {
        // TARGET_CLOSURE first, then CLOSURE, then -1. The CLOSURE lookup always runs, even when
        // the target is present.
        return getIntStateValue(TARGET_CLOSURE, getIntStateValue(CLOSURE, -1));
    }
}
