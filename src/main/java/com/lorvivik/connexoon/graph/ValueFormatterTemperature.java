package com.lorvivik.connexoon.graph;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * The labels of the temperature axis: degrees Celsius with one decimal, e.g. "-2.5℃".
 */
public class ValueFormatterTemperature implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public ValueFormatterTemperature() {
        mFormat = new DecimalFormat("##0.0");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + "℃";
    }
}
