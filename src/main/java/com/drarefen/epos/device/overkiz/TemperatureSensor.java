/*
 * Reads a temperature sensor's value and converts it to degrees Celsius according to the sensor's
 * unit attribute.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.EPOSDevicesStates.TemperatureMeasuredType;
import com.drarefen.epos.device.Sensor;

import org.json.JSONObject;


/**
 * A temperature sensor: core:TemperatureState, in the unit of its core:MeasuredValueType.
 */
public class TemperatureSensor extends Sensor {

    public TemperatureSensor(JSONObject json) {
        super(json);
    }

    public TemperatureMeasuredType getTemperatureMeasuredType() {
        return TemperatureMeasuredType.fromValue(getAttributeValue("core:MeasuredValueType"));
    }

    /** In degrees Celsius; Float.MAX_VALUE when there is no reading. */
    public float getCurrentTemperatureCelsius() {
        // A missing state and a value that is not a number after trimming both give
        // Float.MAX_VALUE, and the unit attribute is read only once a number has been parsed.
        String value = getStateValue("core:TemperatureState");
        if (value == null) {
            return Float.MAX_VALUE;
        }
        try {
            float temperature = Float.parseFloat(value.trim());
            // Only KELVIN is converted, so 293.15 becomes about 20.0; any other unit is returned
            // as read.
            return getTemperatureMeasuredType() == TemperatureMeasuredType.KELVIN ? temperature - 273.15f : temperature;
        } catch (NumberFormatException e) {
            return Float.MAX_VALUE;
        }
    }
}
