/*
 * Reads and sets the two curtains of a dual roller shutter. Upper and lower positions are the
 * UPPER_CLOSURE and LOWER_CLOSURE states, each with -1 as the default argument, read from the
 * device or from an action. setUpperAndLowerPosition moves both curtains with a single command at
 * normal priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.UPPER_CLOSURE;
import static com.drarefen.epos.device.DeviceCommandUtils.LOWER_CLOSURE;

/**
 * A roller shutter with two curtains (upper and lower).
 */
public class PositionableDualRollerShutter extends Device {

    public PositionableDualRollerShutter(JSONObject json) {
        super(json);
    }

    public int getCurrentUpperPosition() {
        return getIntStateValue(UPPER_CLOSURE, -1);
    }

    public int getCurrentLowerPosition() {
        return getIntStateValue(LOWER_CLOSURE, -1);
    }

    public int getUpperPositionFromAction(Action action) {
        return getIntStateFromAction(action, UPPER_CLOSURE, -1);
    }

    public int getLowerPositionFromAction(Action action) {
        return getIntStateFromAction(action, LOWER_CLOSURE, -1);
    }

    public String setUpperAndLowerPosition(int upper, int lower, String label) {
        // Both values go into one command, so this method has no way to move one curtain alone.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForUpperAndLowerPosition(upper, lower)), label, false);
    }
}
