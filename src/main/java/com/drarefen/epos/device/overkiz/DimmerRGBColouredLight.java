/*
 * Reads and sets a light's red, green and blue channels. Both readers return a new three-element
 * array in {red, green, blue} order, with 0 as the default argument for each channel. Each setter
 * sends one command.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import java.util.Collections;

import org.json.JSONObject;

import static com.drarefen.epos.device.DeviceCommandUtils.RED;
import static com.drarefen.epos.device.DeviceCommandUtils.GREEN;
import static com.drarefen.epos.device.DeviceCommandUtils.BLUE;

/**
 * A light of red, green and blue intensities (0-255).
 */
public class DimmerRGBColouredLight extends AbstractDimmer {

    public DimmerRGBColouredLight(JSONObject json) {
        super(json);
    }

    /** {red, green, blue} */
    public int[] getCurrentRGBIntensity() {
        return new int[]{getIntStateValue(RED, 0), getIntStateValue(GREEN, 0), getIntStateValue(BLUE, 0)};
    }

    /**
     * Uses the same order as getCurrentRGBIntensity, but takes each channel from the states the
     * action would set.
     */
    public int[] getRGBIntensityFromAction(Action action) {
        return new int[]{getIntStateFromAction(action, RED, 0), getIntStateFromAction(action, GREEN, 0),
                getIntStateFromAction(action, BLUE, 0)};
    }

    /**
     * Reuses the on/off dimmer command with a timer of 0.
     */
    public String setIntensity(int intensity, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForDimmerOnOff(intensity, 0)), label, false);
    }

    /**
     * rgb must hold at least three elements, read as red, green and blue. Extra elements are
     * ignored, and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public String setRGBWithTimer(int[] rgb, int timer, String label) {
        return applyCommands(Collections.singletonList(DeviceCommandUtils.getCommandForRGB(rgb[0], rgb[1], rgb[2], timer)), label, false);
    }
}
