package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ON_OFF;

/**
 * What the switches and lights share: the on/off state an action sets and the timer of its timed command.
 */
public abstract class AbstractOnOffDevice extends Device {

    protected AbstractOnOffDevice(JSONObject json) {
        super(json);
    }

    public OnOffState getOnOffStateFromAction(Action action) {
        return OnOffState.fromValue(getStateValueFromAction(action, ON_OFF));
    }

    /** The timer (seconds) of the action's timed command, 0 when none. */
    public int getTimerForAction(Action action) {
        if (action == null || action.getCommands() == null) {
            return 0;
        }
        for (Command command : action.getCommands()) {
            String name = command.getCommandName();
            // This is where each timed command keeps its timer: first for onWithTimer, second for
            // setIntensityWithTimer, fourth for setRGBWithTimer. Other commands get -1 and are
            // skipped.
            int index = "onWithTimer".equals(name) ? 0 : "setIntensityWithTimer".equals(name) ? 1
                    : "setRGBWithTimer".equals(name) ? 3 : -1;
            // The first timed command with enough parameters wins, and a too-short parameter list
            // is skipped rather than read.
            if (index >= 0 && command.getParameters().size() > index) {
                return toInt(command.getParameters().get(index).getValue(), 0);
            }
        }
        return 0;
    }
}
