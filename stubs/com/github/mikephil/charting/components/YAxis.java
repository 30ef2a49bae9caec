// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** The value axis: its range (from the data or set), its label values and their text, its limit lines. */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private YAxisValueFormatter mValueFormatter;
    private DecimalFormat mDefaultFormat = new DecimalFormat("###,###,###,##0");
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mDrawTopYLabelEntry = true;
    private float mSpaceTop = 10f;
    private float mCustomAxisMin = Float.NaN;
    private float mCustomAxisMax = Float.NaN;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private float[] mEntries = new float[0];

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** About this many labels (2 to 25), at round values. */
    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** With force, exactly this many labels, evenly spaced from the axis minimum to its maximum. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }

    /** The room above the highest value, in percent of the range, when the maximum is not set. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    public void resetAxisMinValue() {
        mCustomAxisMin = Float.NaN;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** The values that get a label and a grid line, lowest first; computed by calculate. */
    public float[] getEntries() {
        return mEntries;
    }

    public String getFormattedLabel(int index) {
        float value = mEntries[index];
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value, this) : mDefaultFormat.format(value);
    }

    /**
     * Sets the range from the data's (the set minimum and maximum win; with no set minimum the axis starts at 0,
     * or lower for negative data) and the label values.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = Float.isNaN(mCustomAxisMin) ? Math.min(0f, dataMin) : mCustomAxisMin;
        float max = Float.isNaN(mCustomAxisMax) ? dataMax : mCustomAxisMax;
        if (max <= min) {
            max = min + 1f;
        }
        if (Float.isNaN(mCustomAxisMax)) {
            max += (max - min) / 100f * mSpaceTop;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;

        double range = max - min;
        double interval;
        if (mForceLabels) {
            interval = range / (mLabelCount - 1);
            mEntries = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                mEntries[i] = (float) (min + i * interval);
            }
        } else {
            // the range over the count, to one significant digit; a leading digit above 5 goes up to 10
            double raw = range / mLabelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            long leading = Math.round(raw / magnitude);
            interval = (leading > 5 ? 10 : leading) * magnitude;
            double first = Math.ceil(min / interval) * interval;
            int count = (int) Math.floor((max - first) / interval + 1e-6) + 1;
            mEntries = new float[Math.max(0, count)];
            for (int i = 0; i < mEntries.length; i++) {
                mEntries[i] = (float) (first + i * interval);
            }
        }
        int decimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        for (int i = 0; i < decimals; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        mDefaultFormat = new DecimalFormat(pattern.toString());
    }
}
