/*
 * Adds the door side to a lock whose lock handling comes from AbstractDoorLock. The door's
 * position is the OPEN_CLOSED state read as a PortalStates value, either from the device now or
 * from an action. doorOpen and doorClose each send one open or close command at normal priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.OPEN_CLOSED;

/**
 * A door lock: the lock (core:LockedUnlockedState) and the door (core:OpenClosedState).
 */
public class DoorLock extends AbstractDoorLock {

    public DoorLock(JSONObject json) {
        super(json);
    }

    public PortalStates getCurrentDoorLockPosition() {
        return PortalStates.fromValue(getStateValue(OPEN_CLOSED));
    }

    public PortalStates getDoorLockStateFromAction(Action action) {
        return PortalStates.fromValue(getStateValueFromAction(action, OPEN_CLOSED));
    }

    public String doorOpen(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getOpenCommand()), label, false);
    }

    public String doorClose(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCloseCommand()), label, false);
    }
}
