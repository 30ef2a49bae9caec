package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import java.util.Collections;

import org.json.JSONObject;

/**
 * A switch with a timer: on for a time, or for the duration of its own timer.
 */
public class TimedOnOff extends AbstractTimedOnOff {

    public TimedOnOff(JSONObject json) {
        super(json);
    }

    public String setOnOffState(OnOffState state, String label, int timer) {
        // The timer travels in the same command as the state. Argument order differs from
        // TimedOnOffLight.setOnOff.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForState(state, timer)), label, false);
    }
}
