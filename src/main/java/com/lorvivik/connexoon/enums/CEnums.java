/*
 * Groups small value sets as nested enums, such as chart periods, IO directions and ambiance
 * corners; each carries only its name and declaration order.
 */
package com.lorvivik.connexoon.enums;

public interface CEnums {
    public enum ChartType {
        day, week, month, year, others;
    }

    public enum SystemIoType {
        SEND, GENERATE, RECEIVE;
    }

    public enum GraphRequestedType {
        TypeDay, TypeMonth, TypeWeek, TypeYear;
    }

    public enum RTSType {
        onOff, openClose, upDown
    }

    public enum GraphDevice {
        temperature, luminance, gas, others;
    }

    public enum AmbianceType {
        TopLeft, TopRight, BottomLeft, BottomRight;
    }
}
