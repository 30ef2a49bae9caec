package com.drarefen.epos.models;

import com.drarefen.epos.device.EPOSDevicesStates;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * One past value of a device state (setup/devices/{deviceURL}/states/{stateName}/history/{from}/{to}).
 * JSON: {"value","date":<ms>}. The unit (e.g. core:ElectricalEnergyInWh, core:TemperatureInCelcius) is the device's,
 * set by whoever reads the history.
 */
public class DeviceStateHistoryValue {

    public enum ConsumtionUnitType {
        kwh, wh, unknown
    }

    private String mStringValue;
    private float mValue;
    private final long mWhen;
    private String mDeviceUnit;

    public DeviceStateHistoryValue(JSONObject json) {
        // The unit is unknown here and is set later through setDeviceUnit. A missing date reads as
        // 0 ms.
        this(json.optString("value", null), json.optLong("date"), null);
    }

    public DeviceStateHistoryValue(String value, long when, String deviceUnit) {
        mStringValue = value;
        mValue = parse(value);
        mWhen = when;
        mDeviceUnit = deviceUnit;
    }

    private static float parse(String value) {
        try {
            // A null or unparsable value reads as 0, so getValue can't tell a real 0 from bad
            // text. getStringValue keeps the raw text.
            return value == null ? 0f : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
        // Keeps the text in step with the number; 1500 gives "1500.0".
        mStringValue = String.valueOf(value);
    }

    public String getStringValue() {
        return mStringValue;
    }

    /** When the value was measured, in ms since the epoch. */
    public long getWhen() {
        return mWhen;
    }

    private Calendar whenCalendar() {
        // Uses the default time zone, so day and month depend on the device's zone setting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mWhen);
        return calendar;
    }

    /** The day of the month (1-based) of {@link #getWhen()}. */
    public int getDayOfMonthFromWhen() {
        return whenCalendar().get(Calendar.DAY_OF_MONTH);
    }

    /** The month (0-based, as Calendar.MONTH) of {@link #getWhen()}. */
    public int getMonthFromWhen() {
        return whenCalendar().get(Calendar.MONTH);
    }

    public String getDeviceUnit() {
        return mDeviceUnit;
    }

    public void setDeviceUnit(String deviceUnit) {
        mDeviceUnit = deviceUnit;
    }

    /** kwh or wh for an energy unit (…InKWh / …InWh), else unknown. */
    public ConsumtionUnitType getConsumtionType() {
        // Lower-casing makes the match case-blind; core:ElectricalEnergyInWh gives wh. A null unit
        // gives unknown.
        String unit = mDeviceUnit == null ? "" : mDeviceUnit.toLowerCase();
        if (unit.endsWith("inkwh")) {
            return ConsumtionUnitType.kwh;
        }
        if (unit.endsWith("inwh")) {
            return ConsumtionUnitType.wh;
        }
        return ConsumtionUnitType.unknown;
    }

    public EPOSDevicesStates.TemperatureMeasuredType getTemperatureType() {
        return EPOSDevicesStates.TemperatureMeasuredType.fromValue(mDeviceUnit);
    }
}
