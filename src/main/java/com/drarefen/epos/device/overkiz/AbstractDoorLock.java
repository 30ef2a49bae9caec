/*
 * A base for door locks. It reads core:LockedUnlockedState from the device's current states or
 * from an action, and an absent or unknown value becomes LockStates.UNKNOWN. lock and unlock each
 * send one fixed command.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.LockStates;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.LOCKED_UNLOCKED;

/**
 * What the door locks share: the lock (core:LockedUnlockedState), locked and unlocked.
 */
public abstract class AbstractDoorLock extends Device {

    protected AbstractDoorLock(JSONObject json) {
        super(json);
    }

    public LockStates getCurrentLockState() {
        return LockStates.fromValue(getStateValue(LOCKED_UNLOCKED));
    }

    public LockStates getLockStateFromAction(Action action) {
        return LockStates.fromValue(getStateValueFromAction(action, LOCKED_UNLOCKED));
    }

    /**
     * Both commands are sent alone and never with high priority, whatever the caller needs. The
     * result of applyCommands is returned as is.
     */
    public String lock(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForLock()), label, false);
    }

    public String unlock(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForUnlock()), label, false);
    }
}
