package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.CLOSURE;

/**
 * A garage door sent to a position.
 */
public class PositionableGarageDoor extends Device {

    public PositionableGarageDoor(JSONObject json) {
        super(json);
    }

    public int getCurrentClosurePosition() {
        return getIntStateValue(CLOSURE, -1);
    }

    public int getClosurePositionFromAction(Action action) {
        return getIntStateFromAction(action, CLOSURE, -1);
    }

    public String setClosurePosition(int position, String label, boolean highPriority) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForClosureOrOpenClose(position)), label, highPriority);
    }
}
