/*
 * A base for devices driven by one cycle command per step. applyCycle sends that command, and
 * isCyclicFromAction tells whether a stored action holds a state named "cycle".
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.DeviceState;
import java.util.Collections;

import org.json.JSONObject;

/**
 * What the openers that run one cycle per command share.
 */
public abstract class AbstractCyclicDevice extends Device {

    protected AbstractCyclicDevice(JSONObject json) {
        super(json);
    }

    /**
     * Sends a one-element list at normal priority and returns applyCommands' result unchanged.
     */
    public String applyCycle(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandCycle()), label, false);
    }

    /** Whether the action runs a cycle. */
    public boolean isCyclicFromAction(Action action) {
        for (DeviceState state : getStateFromAction(action)) {
            // The literal comes first, so a state with a null name is skipped rather than
            // throwing. The loop returns on the first state named "cycle".
            if ("cycle".equals(state.getName())) {
                return true;
            }
        }
        return false;
    }
}
