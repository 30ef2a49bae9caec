/*
 * Reads and drives a siren: its battery health, whether it is ringing, its memorized volume, and
 * the ring duration an action asks for. Readings convert state strings through enum fromValue
 * methods. The two setters build commands with DeviceCommandUtils: one is sent through
 * applyCommands at normal priority, the other through applyCommand.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.BatteryState;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.device.EPOSDevicesStates.SirenVolumeType;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ON_OFF;
import static com.drarefen.epos.device.DeviceCommandUtils.MEMORIZED_VOLUME;

/**
 * A siren: core:OnOffState while it rings, and its memorized volume.
 */
public class IOSiren extends Device {

    public IOSiren(JSONObject json) {
        super(json);
    }

    /** core:SensorDefectState when the device has it, else core:BatteryState. */
    public BatteryState getCurrentBatteryState() {
        // A non-null defect value wins, and BATTERY is read only when it is null, so a device with
        // both states always reports the defect one.
        String defect = getStateValue(SENSOR_DEFECT);
        return BatteryState.fromValue(defect != null ? defect : getStateValue(BATTERY));
    }

    public OnOffState getCurrentSirenState() {
        return OnOffState.fromValue(getStateValue(ON_OFF));
    }

    public OnOffState getSirenStateFromAction(Action action) {
        return OnOffState.fromValue(getStateValueFromAction(action, ON_OFF));
    }

    public SirenVolumeType getMemorizedVolume() {
        return SirenVolumeType.fromValue(getStateValue(MEMORIZED_VOLUME));
    }

    /** The ringing duration (ms) of the action's ring command, 0 when none. */
    public int getRingingDurationFromAction(Action action) {
        // A null action or a null command list gives 0. The first command with that name and at
        // least one parameter decides, its first parameter turned into an int with 0 as the
        // default; a matching command with no parameters is skipped and the search goes on.
        if (action != null && action.getCommands() != null) {
            for (Command command : action.getCommands()) {
                if ("ringWithSingleSimpleSequence".equals(command.getCommandName()) && command.getParameters().size() > 0) {
                    return toInt(command.getParameters().get(0).getValue(), 0);
                }
            }
        }
        return 0;
    }

    public String setMemorisedVolume(SirenVolumeType volume, String label) {
        // The parameter is volume.toString(), so volume must not be null.
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getNamedCommand("setMemorizedSimpleVolume", volume.toString())), label, false);
    }

    /** Rings: duration in ms, duty cycle in %, repetitions, volume (a SirenVolumeType value). Returns the execution id. */
    public String setRingWithSingleSimpleSequence(int duration, int dutyCycle, int repetition, String volume, String label) {
        return applyCommand(DeviceCommandUtils.getCommandForRingWithSingleSequence(duration, dutyCycle, repetition, volume), label);
    }
}
