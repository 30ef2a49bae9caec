package com.drarefen.epos.utils;

/**
 * Slats orientation values (0 to 100) to the steps the slat pictures exist for.
 */
public final class SlateUtils {

    private SlateUtils() {
    }

    /** The nearest of 0, 25, 50, 75 and 100. */
    public static int getValueForSlateStateValue(int value) {
        // The same 25-step rounding and clamping as device positions.
        return DeviceStateUtils.getValueForDeviceStateValue(value);
    }

    /**
     * For the slats of a positionable or orientable roller shutter, which only show open, half open or closed: the
     * nearest of 0, 50 and 100.
     */
    public static int getValueForPOORSlateStateValue(int value) {
        int bounded = Math.max(0, Math.min(100, value));
        // Clamped, then halves round up: 24 gives 0, 25 gives 50 and 75 gives 100.
        return Math.round(bounded / 50f) * 50;
    }
}
