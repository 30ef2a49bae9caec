package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.CLOSURE;
import static com.drarefen.epos.device.DeviceCommandUtils.TARGET_CLOSURE;

/**
 * What the devices that report the position they were sent to share.
 */
public abstract class AbstractPositionableUno extends Device {

    protected AbstractPositionableUno(JSONObject json) {
        super(json);
    }

    public int getClosurePositionFromAction(Action action) {
        return getIntStateFromAction(action, CLOSURE, -1);
    }

    /** The position last asked for (the device reports no other). */
    public int getTargetClosureState() {
        // This falls back to core closure, then to -1. For example, with no target and a closure
        // of 40, it gives 40.
        return getIntStateValue(TARGET_CLOSURE, getIntStateValue(CLOSURE, -1));
    }

    public String setClosurePosition(int position, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForClosureOrOpenClose(position)), label, false);
    }
}
