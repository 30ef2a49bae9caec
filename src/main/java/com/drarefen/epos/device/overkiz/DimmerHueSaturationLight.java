/*
 * Drives a hue-and-saturation colour light. Its one setter passes hue, saturation, intensity and
 * timer to DeviceCommandUtils, and the list of commands built there is applied together at normal
 * priority.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;

import org.json.JSONObject;

/**
 * A colour light set by hue and saturation.
 */
public class DimmerHueSaturationLight extends AbstractHueLight {

    public DimmerHueSaturationLight(JSONObject json) {
        super(json);
    }

    public String applySetHueSaturationBrightnessIntensity(int hue, int saturation, int intensity, int timer, String label) {
        return applyCommands(DeviceCommandUtils.getCommandsForHueSaturationLight(hue, saturation, intensity, timer), label, false);
    }
}
