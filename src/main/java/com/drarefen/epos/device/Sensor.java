package com.drarefen.epos.device;

import com.drarefen.epos.device.EPOSDevicesStates.BatteryState;
import com.drarefen.epos.device.EPOSDevicesStates.PowerSourceType;

import org.json.JSONObject;

/**
 * A device that measures (type 2): its battery and power source.
 */
public class Sensor extends Device {

    public Sensor(JSONObject json) {
        super(json);
    }

    /** core:SensorDefectState when the sensor has it, else core:BatteryState. */
    public BatteryState getCurrentBatteryState() {
        // A defect value takes precedence whenever present, even "noDefect", which then hides the
        // battery level entirely.
        String defect = getStateValue(SENSOR_DEFECT);
        return BatteryState.fromValue(defect != null ? defect : getStateValue(BATTERY));
    }

    public PowerSourceType getPowerSourceType() {
        return PowerSourceType.fromValue(getAttributeValue("core:PowerSourceType"));
    }

    /** Unreachable, or reported dead. */
    public boolean isSensorDead() {
        // Any one of the three conditions makes the sensor dead; the battery is read only if the
        // first two pass.
        return !isAvailable() || isStatusStateUnAvailable() || getCurrentBatteryState() == BatteryState.DEAD;
    }
}
