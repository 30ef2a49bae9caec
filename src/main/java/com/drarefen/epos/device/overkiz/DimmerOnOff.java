/*
 * Controls a dimmer either by intensity or by an on/off state, each with a timer. Each setter
 * wraps one command from DeviceCommandUtils in a singleton list and applies it at normal priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import java.util.Collections;

import org.json.JSONObject;

/**
 * A dimmer (on/off and intensity).
 */
public class DimmerOnOff extends AbstractDimmer {

    public DimmerOnOff(JSONObject json) {
        super(json);
    }

    public String setIntensity(int intensity, int timer, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForDimmerOnOff(intensity, timer)), label, false);
    }

    public String setOnOff(OnOffState state, int timer, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForState(state, timer)), label, false);
    }
}
