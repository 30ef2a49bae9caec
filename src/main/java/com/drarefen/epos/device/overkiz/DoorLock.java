package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.LockStates;
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.OPEN_CLOSED;
import static com.drarefen.epos.device.DeviceCommandUtils.LOCKED_UNLOCKED;

/**
 * A door lock: the lock (core:LockedUnlockedState) and the door (core:OpenClosedState).
 */
public class DoorLock extends Device {

    public DoorLock(JSONObject json) {
        super(json);
    }

    public LockStates getCurrentLockState() {
        return LockStates.fromValue(getStateValue(LOCKED_UNLOCKED));
    }

    public LockStates getLockStateFromAction(Action action) {
        return LockStates.fromValue(getStateValueFromAction(action, LOCKED_UNLOCKED));
    }

    public String lock(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForLock()), label, false);
    }

    public String unlock(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForUnlock()), label, false);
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
