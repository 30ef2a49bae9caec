/*
 * Switches an exterior heater on or off and reads its ON_OFF state, either the current one or the
 * one an action would set, converting the string with OnOffState.fromValue. switchOn and switchOff
 * each send one command from DeviceCommandUtils at normal priority and return what applyCommands
 * returns.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ON_OFF;

/**
 * An exterior heater switched on or off.
 */
public class DiscreteExteriorHeating extends Device {

    public DiscreteExteriorHeating(JSONObject json) {
        super(json);
    }

    public OnOffState getCurrentOnOffState() {
        return OnOffState.fromValue(getStateValue(ON_OFF));
    }

    public OnOffState getOnOffStateFromAction(Action action) {
        return OnOffState.fromValue(getStateValueFromAction(action, ON_OFF));
    }

    public String switchOn(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getOnCommand()), label, false);
    }

    public String switchOff(String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getOffCommand()), label, false);
    }
}
