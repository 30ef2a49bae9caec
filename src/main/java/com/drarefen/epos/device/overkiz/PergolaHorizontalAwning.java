/*
 * Reads and sets the deployment of a pergola's horizontal awning. Both readers take the DEPLOYMENT
 * state with -1 as the default argument, from the device or from an action. setDeployement sends
 * one deployment command with the caller's priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.DEPLOYMENT;

/**
 * The horizontal awning of a pergola: its deployment (core:DeploymentState).
 */
public class PergolaHorizontalAwning extends Device {

    public PergolaHorizontalAwning(JSONObject json) {
        super(json);
    }

    public int getCurrentDeployement() {
        return getIntStateValue(DEPLOYMENT, -1);
    }

    public int getDeployementPositionFromAction(Action action) {
        return getIntStateFromAction(action, DEPLOYMENT, -1);
    }

    public String setDeployement(int deployment, String label, boolean highPriority) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForDeployement(deployment)), label, highPriority);
    }
}
