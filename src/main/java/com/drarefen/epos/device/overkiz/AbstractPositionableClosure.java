package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import java.util.Collections;

import org.json.JSONObject;

/**
 * A device sent to a closure position, or opened or closed, by one command.
 */
public abstract class AbstractPositionableClosure extends AbstractPositionableDevice {

    protected AbstractPositionableClosure(JSONObject json) {
        super(json);
    }

    /**
     * The helper chooses the command from the position, and it always goes at normal priority.
     */
    public String setClosurePosition(int position, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForClosureOrOpenClose(position)), label, false);
    }
}
