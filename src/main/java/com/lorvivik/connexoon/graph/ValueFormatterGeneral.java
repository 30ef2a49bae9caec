package com.lorvivik.connexoon.graph;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * The labels of a graph's value axis: the value with one decimal and thousands grouping, no unit.
 */
public class ValueFormatterGeneral implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public ValueFormatterGeneral() {
        // Always one decimal and a leading zero, with the default locale's grouping. For example,
        // 1234.56 gives "1,234.6" in English.
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // Both overloads give the same text, so a subclass only needs to override the one-argument
        // form.
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}
