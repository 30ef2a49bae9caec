package com.lorvivik.connexoon.device.helper;

import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.models.DawnDuskTime;

/**
 * Today's dawn and dusk at the house, as {hours, minutes} (0, 0 while the setup has none).
 */
public class TimelineHelper {

    public static int[] getDawnTime() {
        return toHoursAndMinutes(EPSetupManager.getInstance().getDawnTime());
    }

    public static int[] getDuskTime() {
        return toHoursAndMinutes(EPSetupManager.getInstance().getDuskTime());
    }

    private static int[] toHoursAndMinutes(DawnDuskTime time) {
        // With no time known the result is {0, 0}, which cannot be told apart from a real
        // midnight.
        if (time == null) {
            return new int[]{0, 0};
        }
        // A new array is returned on each call, so callers may change it.
        return new int[]{time.getHours(), time.getMinutes()};
    }
}
