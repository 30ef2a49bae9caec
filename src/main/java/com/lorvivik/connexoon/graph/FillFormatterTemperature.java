package com.lorvivik.connexoon.graph;

import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Fills the area under the temperature line down to the bottom of the chart, whatever the sign of the
 * temperatures (the axis starts below 0 when it is cold).
 */
public class FillFormatterTemperature implements FillFormatter {

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        // The chart's lowest y value, not 0, so the fill reaches the axis bottom even when the
        // temperatures are below zero.
        return dataProvider.getYChartMin();
    }
}
