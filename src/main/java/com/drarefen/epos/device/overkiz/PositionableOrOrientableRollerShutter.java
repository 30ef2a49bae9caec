/*
 * A roller shutter whose slats orientation is read from current state or from an action, and whose
 * position and orientation are sent together in one command.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.SLATE_ORIENTATION;

/**
 * A roller shutter with slats: positioned, or oriented once down.
 */
public class PositionableOrOrientableRollerShutter extends AbstractPositionableDevice {

    public PositionableOrOrientableRollerShutter(JSONObject json) {
        super(json);
    }

    /**
     * Both getters fall back to -1 when the orientation can't be read.
     */
    public int getCurrentSlatesOrientation() {
        return getIntStateValue(SLATE_ORIENTATION, -1);
    }

    public int getSlatesOrientationFromAction(Action action) {
        return getIntStateFromAction(action, SLATE_ORIENTATION, -1);
    }

    /**
     * Both values go to getCommandForClosureOrOrientation, which builds the single command that is
     * sent at normal priority.
     */
    public String setClosureAndOrientation(int position, int orientation, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForClosureOrOrientation(position, orientation)), label, false);
    }
}
