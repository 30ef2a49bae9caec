/*
 * Sends a garage door to a position. setClosurePosition asks DeviceCommandUtils for a closure or
 * open/close command for that position and applies it with the caller's priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import java.util.Collections;

import org.json.JSONObject;

/**
 * A garage door sent to a position.
 */
public class DiscretePositionableGarageDoor extends AbstractPositionableDevice {

    public DiscretePositionableGarageDoor(JSONObject json) {
        super(json);
    }

    public String setClosurePosition(int position, String label, boolean highPriority) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForClosureOrOpenClose(position)), label, highPriority);
    }
}
