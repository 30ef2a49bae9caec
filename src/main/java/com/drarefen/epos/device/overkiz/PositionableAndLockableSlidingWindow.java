/*
 * Adds lock, secured ventilation and speed handling to a positionable sliding window. Each reading
 * takes a state string, either from the device or from an action, and converts or compares it.
 * Movement goes through two static builders of a setPositionAndLinearSpeed command, one for a
 * numeric position and one for a named one. The matching apply methods send that single command at
 * normal priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.LockStates;
import com.drarefen.epos.device.EPOSDevicesStates.OpenClosedVentilationState;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.OPEN_CLOSED_VENTILATION;
import static com.drarefen.epos.device.DeviceCommandUtils.LOCKED_UNLOCKED;
import static com.drarefen.epos.device.DeviceCommandUtils.LINEAR_SPEED;

/**
 * A sliding window: its position, its lock, and a secured ventilation position (core:OpenClosedSecuredVentilationState).
 */
public class PositionableAndLockableSlidingWindow extends AbstractPositionableDevice {

    public PositionableAndLockableSlidingWindow(JSONObject json) {
        super(json);
    }

    public LockStates getCurrentLockedUnlockedState() {
        return LockStates.fromValue(getStateValue(LOCKED_UNLOCKED));
    }

    /** The lock state the action leads to, null when it does not say. */
    public LockStates getLockedUnlockedFromAction(Action action) {
        String value = getStateValueFromAction(action, LOCKED_UNLOCKED);
        // A null state stays null rather than reaching LockStates.fromValue, so callers can tell
        // an action with no lock change from one with a converted value.
        return value == null ? null : LockStates.fromValue(value);
    }

    public OpenClosedVentilationState getCurrentOpenClosedSecuredVentilationState() {
        return OpenClosedVentilationState.fromValue(getStateValue(OPEN_CLOSED_VENTILATION));
    }

    /** Whether the window has the secured ventilation position. */
    public boolean isSecuredVentilationEnabled() {
        // Presence alone decides: any non-null value, whatever it says, counts as enabled.
        return getStateValue(OPEN_CLOSED_VENTILATION) != null;
    }

    public boolean isSecuredVentilationFromAction(Action action) {
        return OpenClosedVentilationState.fromValue(getStateValueFromAction(action, OPEN_CLOSED_VENTILATION))
                == OpenClosedVentilationState.SECURED_VENTILATION;
    }

    /** Whether the action moves the window at low (discrete) speed. */
    public boolean isDiscreteFromAction(Action action) {
        // The literal comes first, so a null state gives false instead of throwing; only the exact
        // "lowspeed" string counts.
        return "lowspeed".equals(getStateValueFromAction(action, LINEAR_SPEED));
    }

    /** setPositionAndLinearSpeed(position, "lowspeed" when discrete, else "normal"). */
    public static Command getCommandForPositionAndLinearSpeed(int position, boolean isDiscrete) {
        // Speed is a string parameter: true gives "lowspeed" and false gives "normal", the same
        // value isDiscreteFromAction tests for.
        return DeviceCommandUtils.getNamedCommand("setPositionAndLinearSpeed", position, isDiscrete ? "lowspeed" : "normal");
    }

    /** A named position ("securedVentilation") instead of a number. */
    public static Command getCommandForPositionAndLinearSpeed(String position, boolean isDiscrete) {
        return DeviceCommandUtils.getNamedCommand("setPositionAndLinearSpeed", position, isDiscrete ? "lowspeed" : "normal");
    }

    public String applySetPositionAndLinearSpeed(int position, boolean isDiscrete, String label) {
        return applyCommands(Collections.singletonList(getCommandForPositionAndLinearSpeed(position, isDiscrete)), label, false);
    }

    public String applySetPositionAndLinearSpeed(String position, boolean isDiscrete, String label) {
        return applyCommands(Collections.singletonList(getCommandForPositionAndLinearSpeed(position, isDiscrete)), label, false);
    }
}
