package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ON_OFF;
import static com.drarefen.epos.device.DeviceCommandUtils.TIMER;

/**
 * What the switches and lights with a timer of their own share.
 */
public abstract class AbstractTimedOnOff extends AbstractOnOffDevice {

    protected AbstractTimedOnOff(JSONObject json) {
        super(json);
    }

    public OnOffState getCurrentState() {
        return OnOffState.fromValue(getStateValue(ON_OFF));
    }

    /** The duration (seconds) of the device's own timer, 0 when it has none. */
    public int getTimerState() {
        // The value 0 means the device reports no timer of its own.
        return getIntStateValue(TIMER, 0);
    }

    public String setOnWithInternalTimer(String label) {
        // The on command uses the device's own timer duration, or 0 when it reports none.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForState(OnOffState.ON, getTimerState())), label, false);
    }

    /**
     * The value is sent as given, as the parameter of setPictoValue.
     */
    public String setPictoValue(String value, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getNamedCommand("setPictoValue", value)), label, false);
    }
}
