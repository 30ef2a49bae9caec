/*
 * Reads and sets an alarm's arming status. The status is the ALARM_STATUS state converted by
 * GaltaLorAlarmState.fromValue, read either from the device or from an action. setAlarmState maps
 * each wanted state to one command sent through applyCommand.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.GaltaLorAlarmState;
import com.drarefen.epos.models.Action;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ALARM_STATUS;

/**
 * An alarm system: armed, disarmed, or partly armed (galtalor:AlarmStatusState).
 */
public class GaltaLorAlarmController extends Device {

    public GaltaLorAlarmController(JSONObject json) {
        super(json);
    }

    public GaltaLorAlarmState getStatus() {
        return GaltaLorAlarmState.fromValue(getStateValue(ALARM_STATUS));
    }

    public GaltaLorAlarmState getStatusFromAction(Action action) {
        return GaltaLorAlarmState.fromValue(getStateValueFromAction(action, ALARM_STATUS));
    }

    /** arm, disarm or partial; nothing is sent for UNKNOWN (null). */
    public String setAlarmState(GaltaLorAlarmState state, String label) {
        // Only ARMED, DISARMED and PARTIAL send a command. Any other constant falls to default and
        // returns null without touching the device, so callers must allow a null result.
        switch (state) {
            case ARMED:
                return applyCommand(DeviceCommandUtils.getCommandForArm(), label);
            case DISARMED:
                return applyCommand(DeviceCommandUtils.getCommandForDisarm(), label);
            case PARTIAL:
                return applyCommand(DeviceCommandUtils.getCommandForPartial(), label);
            default:
                return null;
        }
    }
}
