package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import java.util.Collections;

import org.json.JSONObject;

/**
 * A light with a timer: on for a time, or for the duration of its own timer.
 */
public class TimedOnOffLight extends AbstractTimedOnOff {

    public TimedOnOffLight(JSONObject json) {
        super(json);
    }

    public String setOnOff(OnOffState state, int timer, String label) {
        // The timer travels in the same command as the state. Argument order differs from
        // TimedOnOff.setOnOffState.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForState(state, timer)), label, false);
    }
}
