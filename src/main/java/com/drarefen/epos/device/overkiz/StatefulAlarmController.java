package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ACTIVE_ZONES;

/**
 * An alarm of zones A, B and C; core:ActiveZonesState lists the armed ones ("A,B").
 */
public class StatefulAlarmController extends Device {

    public StatefulAlarmController(JSONObject json) {
        super(json);
    }

    public String getCurrentZones() {
        String zones = getStateValue(ACTIVE_ZONES);
        // A missing state becomes "", never null, so callers can split the zones without a null
        // check.
        return zones == null ? "" : zones;
    }

    public String getZonesFromAction(Action action) {
        String zones = getStateValueFromAction(action, ACTIVE_ZONES);
        // The same null-to-"" rule applies to the zones this action sets.
        return zones == null ? "" : zones;
    }

    public String refreshState(String label) {
        // Asks the device to report its state again. It is sent as a list, at normal priority.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForRefreshState()), label, false);
    }

    /** state "alarmOn" with the zones to arm, or "alarmOff". */
    public String setAlarmState(String state, String zones, String label) {
        // Goes through applyCommand, not applyCommands. The zones are passed exactly as given,
        // e.g. "A,B".
        return applyCommand(DeviceCommandUtils.getCommandForAlarmState(state, zones), label);
    }
}
