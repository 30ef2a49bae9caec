/*
 * A roller shutter with a projection as well as a closure: it reads the projection from current
 * state or from an action, and sends either the closure alone or closure and projection together,
 * each as one normal-priority command.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.PROJECTION;

/**
 * A roller shutter whose lower part projects out (core:ProjectionState).
 */
public class PositionableProjectionRollerShutter extends AbstractPositionableDevice {

    public PositionableProjectionRollerShutter(JSONObject json) {
        super(json);
    }

    /**
     * Both getters fall back to -1 when the projection can't be read.
     */
    public int getCurrentProjection() {
        return getIntStateValue(PROJECTION, -1);
    }

    public int getProjectionFromAction(Action action) {
        return getIntStateFromAction(action, PROJECTION, -1);
    }

    /**
     * Use this when only the position should change, because the projection is not part of the
     * command.
     */
    public String setClosure(int position, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForClosureOrOpenClose(position)), label, false);
    }

    /**
     * Both values go into one command, so they are sent in the same command list.
     */
    public String setClosureAndProjection(int position, int projection, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForClosureAndProjection(position, projection)), label, false);
    }
}
