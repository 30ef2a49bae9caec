package com.drarefen.epos.utils;

/**
 * Reading state values of positions (0 to 100).
 */
public final class DeviceStateUtils {

    private DeviceStateUtils() {
    }

    /** The nearest of 0, 25, 50, 75 and 100 (the steps device pictures exist for). */
    public static int getValueForDeviceStateValue(int value) {
        // Clamped first, so -10 gives 0 and 130 gives 100.
        int bounded = Math.max(0, Math.min(100, value));
        // Halves round up: 37 gives 1.48, so 25; 38 gives 1.52, so 50.
        return Math.round(bounded / 25f) * 25;
    }

    /**
     * The value of a state as a number: a number as it is (rounded), "open" as 100 and "closed" as 0; -1 for
     * anything else.
     */
    public static int getExactDeviceStateValue(String value) {
        if (value == null) {
            return -1;
        }
        String trimmed = value.trim();
        if (trimmed.equalsIgnoreCase("open")) {
            return 100;
        }
        if (trimmed.equalsIgnoreCase("closed")) {
            return 0;
        }
        try {
            // Decimals are rounded but not clamped: "62.5" gives 63 and "150" gives 150.
            return Math.round(Float.parseFloat(trimmed));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
