package com.drarefen.epos.enums;

/**
 * The kind of a device, from the "type" of its JSON: 1 actuator, 2 sensor, 5 gateway.
 */
public enum DeviceType {
    /**
     * The numbers are the JSON "type" values; 3 and 4 have no constant.
     */
    TYPE_UNKNOWN(0), TYPE_ACTUATOR(1), TYPE_SENSOR(2), TYPE_GATEWAY(5);

    private final int mValue;

    DeviceType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static DeviceType fromValue(int value) {
        for (DeviceType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        // Any unlisted number, 0 included, gives TYPE_UNKNOWN.
        return TYPE_UNKNOWN;
    }
}
