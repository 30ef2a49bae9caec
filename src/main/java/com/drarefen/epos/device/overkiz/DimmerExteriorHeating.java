/*
 * Reads and sets an exterior heater's level. The current value and the value an action would set
 * both come from the LEVEL state, with 0 as the default argument. applySetLevel wraps one level
 * command in a list and applies it at normal priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.LEVEL;

/**
 * An exterior heater with a level from 0 to 100.
 */
public class DimmerExteriorHeating extends Device {

    public DimmerExteriorHeating(JSONObject json) {
        super(json);
    }

    public int getCurrentLevel() {
        return getIntStateValue(LEVEL, 0);
    }

    public int getLevelFromAction(Action action) {
        return getIntStateFromAction(action, LEVEL, 0);
    }

    public String applySetLevel(int level, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForLevel(level)), label, false);
    }
}
