/*
 * A base for on/off devices that report their own state. It reads core:OnOffState, where a missing
 * or unknown value gives UNKNOWN, and it sends on, with an optional timer, or off as single
 * commands.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ON_OFF;

/**
 * What the switches and lights that report whether they are on share.
 */
public abstract class AbstractStatefulOnOff extends AbstractOnOffDevice {

    protected AbstractStatefulOnOff(JSONObject json) {
        super(json);
    }

    public OnOffState getCurrentState() {
        return OnOffState.fromValue(getStateValue(ON_OFF));
    }

    public String switchOn(String label, int timer) {
        // The timer goes into getCommandForState together with ON. What a timer of 0 means is
        // decided there.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForState(OnOffState.ON, timer)), label, false);
    }

    public String switchOff(String label) {
        // Off carries no timer. Like switchOn, it is never sent with high priority.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getOffCommand()), label, false);
    }
}
