/*
 * A base for garage doors that are open, closed or partly open. It reads
 * core:OpenClosedPartialState from the current states or from an action, and it sends a command
 * built from a PortalStates value.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.OPEN_CLOSED_PARTIAL;

/**
 * What the garage doors that are open, closed or partly open (core:OpenClosedPartialState) share.
 */
public abstract class AbstractGarageDoorWithPartialPosition extends Device {

    protected AbstractGarageDoorWithPartialPosition(JSONObject json) {
        super(json);
    }

    public PortalStates getCurrentState() {
        // PortalStates also has PEDESTRIAN, so a "pedestrian" value would parse here too. Missing
        // or unknown values give UNKNOWN.
        return PortalStates.fromValue(getStateValue(OPEN_CLOSED_PARTIAL));
    }

    public PortalStates getOpenClosedPartialStateFromAction(Action action) {
        return PortalStates.fromValue(getStateValueFromAction(action, OPEN_CLOSED_PARTIAL));
    }

    /**
     * getCommandForState builds the command from the state passed in. highPriority is forwarded as
     * given, unlike lock and unlock, which always pass false.
     */
    public String setState(PortalStates state, String label, boolean highPriority) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForState(state)), label, highPriority);
    }
}
