/*
 * Adds door position to a lock handled by AbstractDoorLock. The OPEN_CLOSED state is read as an
 * OpenCloseStates value, either from the device now or from an action, and both go through the
 * same fromValue conversion.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.EPOSDevicesStates.OpenCloseStates;
import com.drarefen.epos.models.Action;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.OPEN_CLOSED;

/**
 * A door lock whose door may report open or closed.
 */
public class LockUnlockDoorLockWithUnknownPosition extends AbstractDoorLock {

    public LockUnlockDoorLockWithUnknownPosition(JSONObject json) {
        super(json);
    }

    public OpenCloseStates getCurrentOpenCloseState() {
        return OpenCloseStates.fromValue(getStateValue(OPEN_CLOSED));
    }

    public OpenCloseStates getOpenCloseStateFromAction(Action action) {
        return OpenCloseStates.fromValue(getStateValueFromAction(action, OPEN_CLOSED));
    }
}
