/*
 * Reads and sets an awning's deployment: the current value from the device's states, the value an
 * action would set, and a command that sends a new deployment at normal priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.DEPLOYMENT;

/**
 * A horizontal awning: its deployment (core:DeploymentState).
 */
public class PositionableHorizontalAwning extends Device {

    public PositionableHorizontalAwning(JSONObject json) {
        super(json);
    }

    /**
     * Both getters fall back to -1 when the deployment can't be read.
     */
    public int getCurrentDeploymentPosition() {
        return getIntStateValue(DEPLOYMENT, -1);
    }

    public int getDeploymentPositionFromAction(Action action) {
        return getIntStateFromAction(action, DEPLOYMENT, -1);
    }

    /**
     * The deployment is handed to getCommandForDeployement unchanged, and no range check is made
     * here.
     */
    public String setDeploymentPosition(int deployment, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForDeployement(deployment)), label, false);
    }
}
