package com.lorvivik.connexoon.graph;

/**
 * The labels of the temperature axis: degrees Celsius with one decimal, e.g. "-2.5℃".
 */
public class ValueFormatterTemperature extends ValueFormatterGeneral {

    @Override
    public String getFormattedValue(float value) {
        // The unit is added after the base format, so 21.5 gives "21.5℃".
        return super.getFormattedValue(value) + "℃";
    }
}
