/*
 * Controls an awning valance, which reports and accepts either a closure or a deployment. Reads
 * try closure first, then deployment, then -1. Writes send one command of the kind the caller
 * picks.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.CLOSURE;
import static com.drarefen.epos.device.DeviceCommandUtils.DEPLOYMENT;

/**
 * The valance of an awning: a closure, or a deployment.
 */
public class AwningValance extends Device {

    public AwningValance(JSONObject json) {
        super(json);
    }

    public int getCurrentClosurePosition() {
        // Java evaluates the fallback first, so the deployment lookup always runs. Closure wins
        // when present: with only a deployment of 40 the result is 40, and with neither state it
        // is -1.
        return getIntStateValue(CLOSURE, getIntStateValue(DEPLOYMENT, -1));
    }

    public int getClosurePositionFromAction(Action action) {
        // The same order as getCurrentClosurePosition, applied to the states the action sets.
        return getIntStateFromAction(action, CLOSURE, getIntStateFromAction(action, DEPLOYMENT, -1));
    }

    public String applySetClosurePosition(int position, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForClosureOrOpenClose(position)), label, false);
    }

    public String applySetDeployment(int deployment, String label) {
        // Sends the deployment command instead of a closure command. Both setters use normal
        // priority.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForDeployement(deployment)), label, false);
    }
}
