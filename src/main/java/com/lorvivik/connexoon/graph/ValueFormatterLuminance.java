/*
 * Formats luminance axis values with digit grouping and one decimal, then appends "lux", e.g.
 * 12345.67 becomes "12,345.7lux".
 */
package com.lorvivik.connexoon.graph;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class ValueFormatterLuminance implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public ValueFormatterLuminance() {
        // Keeps at least one integer digit and exactly one decimal; separators follow the default
        // locale.
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value) {
        return  mFormat.format(value) + "lux";
    }
}
