/*
 * Like the orientable shutter, reads the slats orientation and sends position and orientation as
 * one command, but builds that command with the helper for progressively orientable shutters.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.SLATE_ORIENTATION;

/**
 * A roller shutter with progressively orientable slats.
 */
public class PositionableOrProgressiveOrientableRollerShutter extends AbstractPositionableDevice {

    public PositionableOrProgressiveOrientableRollerShutter(JSONObject json) {
        super(json);
    }

    /**
     * Both getters fall back to -1 when no orientation can be read.
     */
    public int getCurrentSlatesOrientation() {
        return getIntStateValue(SLATE_ORIENTATION, -1);
    }

    public int getSlateOrientationFromAction(Action action) {
        return getIntStateFromAction(action, SLATE_ORIENTATION, -1);
    }

    /**
     * getClosureAndOrientationCommandForPOPORS builds the single command, which is sent at normal
     * priority.
     */
    public String setClosureAndOrientation(int position, int orientation, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getClosureAndOrientationCommandForPOPORS(position, orientation)), label, false);
    }
}
