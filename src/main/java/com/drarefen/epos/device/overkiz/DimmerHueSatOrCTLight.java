/*
 * Reads and drives a colour light that works either by colour temperature or by hue and
 * saturation. Temperature and mode are each read either from the current states or from an action.
 * Temperature has 0 as its default argument, and the COLOR_MODE string is converted by
 * HueColorState.fromValue. Each of the two setters applies a whole list of commands built by
 * DeviceCommandUtils at normal priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.HueColorState;
import com.drarefen.epos.models.Action;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.COLOR_TEMPERATURE;
import static com.drarefen.epos.device.DeviceCommandUtils.COLOR_MODE;

/**
 * A colour light, set by hue and saturation or by colour temperature.
 */
public class DimmerHueSatOrCTLight extends AbstractHueLight {

    public DimmerHueSatOrCTLight(JSONObject json) {
        super(json);
    }

    public int getCurrentTemperature() {
        return getIntStateValue(COLOR_TEMPERATURE, 0);
    }

    public int getTemperatureFromAction(Action action) {
        return getIntStateFromAction(action, COLOR_TEMPERATURE, 0);
    }

    public HueColorState getCurrentMode() {
        return HueColorState.fromValue(getStateValue(COLOR_MODE));
    }

    public HueColorState getModeFromAction(Action action) {
        return HueColorState.fromValue(getStateValueFromAction(action, COLOR_MODE));
    }

    /**
     * The helper returns the list itself, which goes straight to applyCommands; temperature,
     * intensity and timer are all inside it, so no further command is added here.
     */
    public String setTemperatureColorAndIntensity(int temperature, int intensity, int timer, String label) {
        return applyCommands(DeviceCommandUtils.getCommandForLightTemperatureAndIntensity(temperature, intensity, timer), label, false);
    }

    /**
     * This is the same builder DimmerHueSaturationLight uses, so the two classes send identical
     * commands for the same hue, saturation, intensity and timer.
     */
    public String setHueSaturationBrightnessIntensity(int hue, int saturation, int intensity, int timer, String label) {
        return applyCommands(DeviceCommandUtils.getCommandsForHueSaturationLight(hue, saturation, intensity, timer), label, false);
    }
}
