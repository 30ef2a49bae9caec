package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.CLOSURE;
import static com.drarefen.epos.device.DeviceCommandUtils.TARGET_CLOSURE;
import static com.drarefen.epos.device.DeviceCommandUtils.DEPLOYMENT;

/**
 * The horizontal awning of a pergola, that reports the deployment it was sent to.
 */
public class PergolaHorizontalAwningUno extends Device {

    public PergolaHorizontalAwningUno(JSONObject json) {
        super(json);
    }

    /**
     * The action side reads DEPLOYMENT, while the current value below reads the closure states.
     */
    public int getDeployementPositionFromAction(Action action) {
        return getIntStateFromAction(action, DEPLOYMENT, -1);
    }

    /** The position last asked for (the device reports no other). */
    public int getTargetClosureState() {
        // The target is read first, then CLOSURE, then -1. The inner read always runs.
        return getIntStateValue(TARGET_CLOSURE, getIntStateValue(CLOSURE, -1));
    }

    public String setDeployement(int deployment, String label, boolean highPriority) {
        // Uses the same deployment builder as PergolaHorizontalAwning, with the caller's priority.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForDeployement(deployment)), label, highPriority);
    }
}
