/*
 * Drives a pergola screen that is positioned and may then be stretched. Its tightness is the TIGHT
 * state with 0 as the default argument, read now or from an action. deploy and undeploy send bare
 * named commands. setClosure lets DeviceCommandUtils build one command from a PergolaScreenState
 * and a position.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.PergolaScreenState;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.TIGHT;

/**
 * A pergola screen that is positioned, then may be stretched; core:TightState is -1 while stretched.
 */
public class PositionableAndStretchablePergolaScreen extends AbstractPositionableDevice {

    public PositionableAndStretchablePergolaScreen(JSONObject json) {
        super(json);
    }

    public int getCurrentTightPosition() {
        return getIntStateValue(TIGHT, 0);
    }

    public int getTightPositionFromAction(Action action) {
        return getIntStateFromAction(action, TIGHT, 0);
    }

    public String deploy(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getNamedCommand("deploy")), label, false);
    }

    public String undeploy(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getNamedCommand("undeploy")), label, false);
    }

    public String setClosure(PergolaScreenState state, int position, String label) {
        // The state and the position go into a single command built from both, not into two
        // separate commands.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForPositionableAndStretchablePergolaScreen(state, position)), label, false);
    }
}
