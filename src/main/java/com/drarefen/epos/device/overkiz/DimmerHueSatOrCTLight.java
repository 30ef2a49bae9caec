package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.HueColorState;
import com.drarefen.epos.device.EPOSDevicesStates.HueLampType;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.ON_OFF;
import static com.drarefen.epos.device.DeviceCommandUtils.INTENSITY;
import static com.drarefen.epos.device.DeviceCommandUtils.HUE;
import static com.drarefen.epos.device.DeviceCommandUtils.SATURATION;
import static com.drarefen.epos.device.DeviceCommandUtils.COLOR_TEMPERATURE;
import static com.drarefen.epos.device.DeviceCommandUtils.COLOR_MODE;

/**
 * A colour light, set by hue and saturation or by colour temperature.
 */
public class DimmerHueSatOrCTLight extends Device {

    public DimmerHueSatOrCTLight(JSONObject json) {
        super(json);
    }

    public int getCurrentIntensity() {
        return getIntStateValue(INTENSITY, 0);
    }

    /** The intensity the action sets; 100 for a plain "on", 0 when it sets none. */
    public int getIntensityFromAction(Action action) {
        String intensity = getStateValueFromAction(action, INTENSITY);
        if (intensity == null) {
            return OnOffState.fromValue(getStateValueFromAction(action, ON_OFF)) == OnOffState.ON ? 100 : 0;
        }
        return toInt(intensity, 0);
    }

    /** The timer (seconds) of the action's timed command, 0 when none. */
    public int getTimerForAction(Action action) {
        if (action == null || action.getCommands() == null) {
            return 0;
        }
        for (Command command : action.getCommands()) {
            String name = command.getCommandName();
            int index = "onWithTimer".equals(name) ? 0 : "setIntensityWithTimer".equals(name) ? 1
                    : "setRGBWithTimer".equals(name) ? 3 : -1;
            if (index >= 0 && command.getParameters().size() > index) {
                return toInt(command.getParameters().get(index).getValue(), 0);
            }
        }
        return 0;
    }

    public int getCurrentHue() {
        return getIntStateValue(HUE, 0);
    }

    public int getCurrentSaturation() {
        return getIntStateValue(SATURATION, 0);
    }

    public int getHueFromAction(Action action) {
        return getIntStateFromAction(action, HUE, 0);
    }

    public int getSaturationFromAction(Action action) {
        return getIntStateFromAction(action, SATURATION, 0);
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

    public HueLampType getLampType() {
        return HueLampType.fromModelId(getAttributeValue("hue:ModelIdAttribute"));
    }

    public String setTemperatureColorAndIntensity(int temperature, int intensity, int timer, String label) {
        return applyCommands(DeviceCommandUtils.getCommandForLightTemperatureAndIntensity(temperature, intensity, timer), label, false);
    }

    public String setHueSaturationBrightnessIntensity(int hue, int saturation, int intensity, int timer, String label) {
        return applyCommands(DeviceCommandUtils.getCommandsForHueSaturationLight(hue, saturation, intensity, timer), label, false);
    }
}
