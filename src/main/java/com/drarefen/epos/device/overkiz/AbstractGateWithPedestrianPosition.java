/*
 * A base for gates with a pedestrian opening. The gate's state is read from the pedestrian
 * open/closed state, either now or as an action sets it, and open and close are sent as single
 * commands.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.OPEN_CLOSED_PEDESTRIAN;

/**
 * What the gates that open, close, or open for a pedestrian share.
 */
public abstract class AbstractGateWithPedestrianPosition extends Device {

    protected AbstractGateWithPedestrianPosition(JSONObject json) {
        super(json);
    }

    public PortalStates getCurrentGateState() {
        return PortalStates.fromValue(getStateValue(OPEN_CLOSED_PEDESTRIAN));
    }

    /**
     * This returns a PortalStates read from the pedestrian state, not a numeric position. An
     * action without that state gives UNKNOWN.
     */
    public PortalStates getClosurePositionFromAction(Action action) {
        return PortalStates.fromValue(getStateValueFromAction(action, OPEN_CLOSED_PEDESTRIAN));
    }

    /**
     * openGate and closeGate differ only in the command. The caller's priority flag is passed
     * through to applyCommands.
     */
    public String openGate(String label, boolean highPriority) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getOpenCommand()), label, highPriority);
    }

    public String closeGate(String label, boolean highPriority) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCloseCommand()), label, highPriority);
    }
}
