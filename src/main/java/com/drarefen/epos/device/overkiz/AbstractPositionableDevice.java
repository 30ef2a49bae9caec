package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.models.Action;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.CLOSURE;

/**
 * What the devices sent to a closure position share: the position they are at, or an action sets (-1 when none).
 */
public abstract class AbstractPositionableDevice extends Device {

    protected AbstractPositionableDevice(JSONObject json) {
        super(json);
    }

    /**
     * The value -1 means no closure is reported, so check for it before using the value as a
     * position.
     */
    public int getCurrentClosurePosition() {
        return getIntStateValue(CLOSURE, -1);
    }

    public int getClosurePositionFromAction(Action action) {
        return getIntStateFromAction(action, CLOSURE, -1);
    }
}
