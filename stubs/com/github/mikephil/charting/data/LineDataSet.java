// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /** The library's default: fill down to 0 when it is on the chart, else to the chart's edge nearest to 0. */
    private static final FillFormatter DEFAULT_FILL = (dataSet, provider) -> {
        if (dataSet.getYMax() > 0 && dataSet.getYMin() < 0) {
            return 0f;
        }
        LineData data = provider.getLineData();
        if (dataSet.getYMin() >= 0) {
            return data.getYMin() < 0 ? 0f : provider.getYChartMin();
        }
        return data.getYMax() > 0 ? 0f : provider.getYChartMax();
    };

    private float mLineWidth = 2.5f;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private boolean mDrawCircles = true;
    private boolean mDrawFilled;
    private FillFormatter mFillFormatter = DEFAULT_FILL;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** In dp, 0.2 to 10. */
    public void setLineWidth(float width) {
        mLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    /** 0 to 255. */
    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    @Override
    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    /** null restores the default. */
    public void setFillFormatter(FillFormatter formatter) {
        mFillFormatter = formatter != null ? formatter : DEFAULT_FILL;
    }

    @Override
    public FillFormatter getFillFormatter() {
        return mFillFormatter;
    }
}
