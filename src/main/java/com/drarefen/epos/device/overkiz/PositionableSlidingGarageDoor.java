/*
 * Sends a sliding garage door to a position as one command, at the priority the caller gives.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import java.util.Collections;

import org.json.JSONObject;

/**
 * A sliding garage door sent to a position.
 */
public class PositionableSlidingGarageDoor extends AbstractPositionableDevice {

    public PositionableSlidingGarageDoor(JSONObject json) {
        super(json);
    }

    /**
     * getCommandForClosureOrOpenClose builds the command, and the result of applyCommands is
     * returned as is.
     */
    public String setClosurePosition(int position, String label, boolean highPriority) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForClosureOrOpenClose(position)), label, highPriority);
    }
}
