package com.lorvivik.connexoon.utils;

import android.graphics.Color;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

/**
 * Names the colour of a Hue light for the action labels ("Colour red, 80%").
 */
public class ColorUtilsHue
{
    /**
     * The names are read once, on the first getInstance call.
     */
    private static ColorUtilsHue sInstance;

    /**
     * The named colours, in the order of the string array R.array.app_devices_hue_color_names.
     */
    private static final int[] COLORS = {
            Color.rgb(255, 0, 0), Color.rgb(255, 128, 0), Color.rgb(255, 255, 0), Color.rgb(128, 255, 0),
            Color.rgb(0, 255, 0), Color.rgb(0, 255, 255), Color.rgb(0, 128, 255), Color.rgb(0, 0, 255),
            Color.rgb(128, 0, 255), Color.rgb(255, 0, 255), Color.rgb(255, 0, 128), Color.rgb(255, 255, 255)};

    private final String[] mNames;

    private ColorUtilsHue()
    {
        // Connexoon.CONTEXT must be set before the first call.
        mNames = Connexoon.CONTEXT.getResources().getStringArray(R.array.app_devices_hue_color_names);
    }

    public static ColorUtilsHue getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ColorUtilsHue();
        }
        return sInstance;
    }

    /**
     * @return the name of the named colour nearest to this one (least squared distance of red,
     * green and blue)
     */
    public String getColorNameFromColor(int color)
    {
        // Strict less-than, so a tie keeps the earlier colour.
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < COLORS.length; i++)
        {
            // Alpha is ignored. (200,30,30) against red gives 55² + 30² + 30² = 4825.
            long dr = Color.red(color) - Color.red(COLORS[i]);
            long dg = Color.green(color) - Color.green(COLORS[i]);
            long db = Color.blue(color) - Color.blue(COLORS[i]);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = i;
            }
        }
        // The string array needs an entry for each of the twelve colours.
        return mNames[best];
    }
}
