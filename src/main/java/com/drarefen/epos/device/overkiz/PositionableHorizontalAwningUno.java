/*
 * Reads the deployment an action would set and the closure target the device reports, and sends a
 * new deployment as one normal-priority command; it reads no current deployment.
 */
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
 * A horizontal awning that reports the deployment it was sent to.
 */
public class PositionableHorizontalAwningUno extends Device {

    public PositionableHorizontalAwningUno(JSONObject json) {
        super(json);
    }

    public int getDeploymentPositionFromAction(Action action) {
        return getIntStateFromAction(action, DEPLOYMENT, -1);
    }

    /** The position last asked for (the device reports no other). */
    public int getTargetClosureState() {
        // CLOSURE is read on every call because it is the fallback argument: with TARGET_CLOSURE
        // missing and CLOSURE at 40 this returns 40, and with both missing it returns -1.
        return getIntStateValue(TARGET_CLOSURE, getIntStateValue(CLOSURE, -1));
    }

    /**
     * Passes the deployment unchanged to getCommandForDeployement and sends the one command.
     */
    public String setDeploymentPosition(int deployment, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForDeployement(deployment)), label, false);
    }
}
