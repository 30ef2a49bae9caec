/*
 * Turns the raw state and attribute strings of device JSON into enum constants and back. Each enum
 * that carries a value keeps the string it stands for and returns it from toString, and its
 * fromValue hands the input to byValue. byValue compares the trimmed input, ignoring case, with
 * each constant's value and falls back to that enum's unknown constant when nothing matches.
 * HueLampType instead sorts a model id by its prefix, and PergolaScreenState carries no value and
 * has no parser. Callers such as Sensor and the overkiz base classes read a state value, then pass
 * it to the matching fromValue.
 */
package com.drarefen.epos.device;

/**
 * The values of device states, as enums. Each constant knows the value the cloud uses for it ({@link #toString()}
 * gives that value, e.g. "closed"), and {@code fromValue} reads a state value (UNKNOWN when absent or unknown).
 */
public final class EPOSDevicesStates {

    /**
     * The class only holds the nested enums and the static helpers, so it has no instances.
     */
    private EPOSDevicesStates() {
    }

    private static boolean same(String value, String expected) {
        // A null value never matches, which is how absent states end up as the unknown constant.
        // Only the value is trimmed, so " Closed " matches "closed", while expected is compared as
        // it stands.
        return value != null && value.trim().equalsIgnoreCase(expected);
    }

    /** The constant whose value ({@link #toString()}) the state value is, else unknown. */
    private static <E extends Enum<E>> E byValue(E[] values, String value, E unknown) {
        // Constants are tried in declaration order and the first match wins. The unknown constant
        // is in values() too, so the input "unknown" returns it by a match rather than by the
        // fallback, with the same result.
        for (E constant : values) {
            if (same(value, constant.toString())) {
                return constant;
            }
        }
        return unknown;
    }

    /** core:SensorDefectState / core:BatteryState */
    public enum BatteryState {
        /**
         * NO_DEFECT and MAINTENANCE_REQUIRED are values of the defect state, which Sensor reads
         * before core:BatteryState.
         */
        FULL("full"), NORMAL("normal"), LOW("low"), DEAD("dead"), NO_DEFECT("noDefect"),
        MAINTENANCE_REQUIRED("maintenanceRequired"), UNKNOWN("unknown");

        private final String mValue;

        BatteryState(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static BatteryState fromValue(String value) {
            // These aliases are checked before byValue because neither "lowBattery" nor "verylow"
            // equals "low", and byValue alone would give UNKNOWN for them. Both map to LOW, in any
            // case and with surrounding spaces.
            if (same(value, "lowBattery") || same(value, "verylow")) {
                return LOW;
            }
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** core:ContactState: "closed" is a contact, "open" none. */
    public enum ContactStates {
        /**
         * The same strings as OpenCloseStates, but "closed" maps to CONTACT here rather than to
         * CLOSED.
         */
        CONTACT("closed"), NO_CONTACT("open"), UNKNOWN("unknown");

        private final String mValue;

        ContactStates(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static ContactStates fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** galtalor:AlarmStatusState */
    public enum GaltaLorAlarmState {
        ARMED("armed"), DISARMED("disarmed"), PARTIAL("partial"), UNKNOWN("unknown");

        private final String mValue;

        GaltaLorAlarmState(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static GaltaLorAlarmState fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** core:ColorModeState of a light: hue and saturation, or colour temperature. */
    public enum HueColorState {
        HS("hs"), CT("ct"), UNKNOWN("unknown");

        private final String mValue;

        HueColorState(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static HueColorState fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** The shape of a Hue lamp, from its model id (attribute hue:ModelIdAttribute). */
    public enum HueLampType {
        /**
         * These constants have no value, so toString gives the constant name; they are parsed only
         * by fromModelId.
         */
        BULB, SPOT, LIGHTSTRIP, LIVING_COLORS, UNKNOWN;

        public static HueLampType fromModelId(String modelId) {
            if (modelId == null) {
                return UNKNOWN;
            }
            // The id is trimmed and upper-cased, so "lst001 " is read as "LST001" and gives
            // LIGHTSTRIP.
            String model = modelId.trim().toUpperCase();
            if (model.startsWith("LST")) {
                return LIGHTSTRIP;
            }
            if (model.startsWith("LLC")) {
                return LIVING_COLORS;
            }
            // This check must come before the broad LCT and LTW prefixes below, or these ids would
            // be classed as BULB. LCT003 must match exactly, so "LCT003B" falls through to BULB.
            // For example, "LTW014X" gives SPOT, "LCT007" gives BULB, "LLC020" gives
            // LIVING_COLORS, and "ABC" gives UNKNOWN.
            if (model.equals("LCT003") || model.startsWith("LTW013") || model.startsWith("LTW014")) {
                return SPOT;
            }
            if (model.startsWith("LCT") || model.startsWith("LTW") || model.startsWith("LWB") || model.startsWith("LCA")) {
                return BULB;
            }
            return UNKNOWN;
        }
    }

    /** core:PriorityLockOriginatorState: who locked the device. */
    public enum LockOrigin {
        /**
         * Unlike the other enums, the fallback here is LockOriginUnknown, which fromValue passes
         * to byValue.
         */
        LockOriginUser("user"), LockOriginLocalUser("localUser"), LockOriginRain("rain"), LockOriginWind("wind"),
        LockOriginMySelf("myself"), LockOriginUnknown("unknown");

        private final String mValue;

        LockOrigin(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static LockOrigin fromValue(String value) {
            return byValue(values(), value, LockOriginUnknown);
        }
    }

    /** core:LockedUnlockedState */
    public enum LockStates {
        LOCKED("locked"), UNLOCKED("unlocked"), UNKNOWN("unknown");

        private final String mValue;

        LockStates(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static LockStates fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** core:OnOffState */
    public enum OnOffState {
        ON("on"), OFF("off"), UNKNOWN("unknown");

        private final String mValue;

        OnOffState(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static OnOffState fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** core:OpenClosedState */
    public enum OpenCloseStates {
        OPEN("open"), CLOSED("closed"), UNKNOWN("unknown");

        private final String mValue;

        OpenCloseStates(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static OpenCloseStates fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** core:OpenClosedSecuredVentilationState of a lockable sliding window. */
    public enum OpenClosedVentilationState {
        OPEN("open"), CLOSED("closed"), SECURED_VENTILATION("securedVentilation"), UNKNOWN("unknown");

        private final String mValue;

        OpenClosedVentilationState(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static OpenClosedVentilationState fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** Whether a pergola screen is to be stretched (tightened) or only positioned. */
    public enum PergolaScreenState {
        /**
         * This enum has no string value and no fromValue; toString gives "STRETCHED" or "UNKNOWN".
         */
        STRETCHED, UNKNOWN
    }

    /** core:OpenClosedPedestrianState of a gate, core:OpenClosedPartialState of a garage door, core:OpenClosedState. */
    public enum PortalStates {
        /**
         * A single enum serves the pedestrian, partial and plain open/closed states, so a value
         * from any of them parses here. "closed" gives CLOSE, not a constant named CLOSED.
         */
        OPEN("open"), CLOSE("closed"), PEDESTRIAN("pedestrian"), PARTIAL("partial"), UNKNOWN("unknown");

        private final String mValue;

        PortalStates(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static PortalStates fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** Attribute core:PowerSourceType */
    public enum PowerSourceType {
        BATTERY("battery"), MAINS("mains"), UNKNOWN("unknown");

        private final String mValue;

        PowerSourceType(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static PowerSourceType fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** core:PriorityLockLevelState */
    public enum PriorityLockLevelState {
        /**
         * Only these three levels are recognised; any other lock level string gives UNKNOWN.
         */
        COMFORT_LEVEL_1("comfortLevel1"), USER_LEVEL_1("userLevel1"), USER_LEVEL_2("userLevel2"), UNKNOWN("unknown");

        private final String mValue;

        PriorityLockLevelState(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static PriorityLockLevelState fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** core:MemorizedSimpleVolumeState of a siren, and the volume parameter of its ring command. */
    public enum SirenVolumeType {
        STANDARD("standard"), HIGHEST("highest"), MEMORIZED_VOLUME("memorizedVolume"), UNKNOWN("unknown");

        private final String mValue;

        SirenVolumeType(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static SirenVolumeType fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }

    /** Attribute core:MeasuredValueType of a temperature sensor. */
    public enum TemperatureMeasuredType {
        /**
         * The whole prefixed string must match, ignoring case, so a bare "TemperatureInKelvin"
         * gives UNKNOWN.
         */
        CELSIUS("core:TemperatureInCelcius"), KELVIN("core:TemperatureInKelvin"), UNKNOWN("unknown");

        private final String mValue;

        TemperatureMeasuredType(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public static TemperatureMeasuredType fromValue(String value) {
            return byValue(values(), value, UNKNOWN);
        }
    }
}
