package com.lorvivik.connexoon.device.helper;

import android.graphics.Color;

import com.drarefen.epos.device.EPOSDevicesStates;

/**
 * Colour of a Hue lamp's light, for the dot drawn on its device image.
 */
public class DimmerHueHelper
{
    /**
     * @param colorState  the lamp's colour mode
     * @param hue         0..360 (colour mode)
     * @param saturation  0..100 (colour mode)
     * @param temperature Kelvin, 2000..6500 (white mode)
     * @return the colour the lamp shines in: its hue and saturation in colour mode, the white of
     * that temperature in white mode (the shades of the white light picker), else plain white
     */
    public static int getImageColorForHueLamp(EPOSDevicesStates.HueColorState colorState, int hue, int saturation, int temperature)
    {
        // colorState must not be null, because switching on a null enum throws.
        switch (colorState)
        {
            case HS:
                // Saturation 0..100 is scaled to 0..1. The value is fixed at 1, so the dot never
                // shows brightness.
                return Color.HSVToColor(new float[]{hue, saturation / 100f, 1f});
            case CT:
                return getColorForTemperature(temperature);
            default:
                return Color.WHITE;
        }
    }

    /**
     * The picker's bar has 258 steps from 2000 K (warm, orange white) up by 17.44 K a step to
     * 6482 K (cold, blue white); pure white sits around 4100 K to 4450 K.
     */
    private static int getColorForTemperature(int temperature)
    {
        // For example, 4100 K gives round(2100 / 17.44) = 120, so i = 137 and the result is plain
        // white.
        int step = Math.round((temperature - 2000) / 17.44f);
        // The clamp catches values outside the range. 6500 K gives step 258, which is clamped to
        // 257, so i = 0.
        step = Math.max(0, Math.min(257, step));
        // the bar's colours run the other way round
        int i = 257 - step;
        if (i < 120)
        {
            // Cold end: i = 0 gives rgb(203, 216, 254).
            return Color.rgb((int) (203 + i / 2.30), (int) (216 + i / 3.07), 0xFE);
        }
        if (i > 140)
        {
            int y = i - 140;
            // Warm end: i = 257 (2000 K) gives y = 117 and rgb(250, 208, 171).
            return Color.rgb((int) (0xFD - y / 42.6), (int) (0xFF - y / 2.52), (int) (0xFF - y / 1.4));
        }
        // Every i from 120 to 140 gives plain white.
        return Color.WHITE;
    }
}
