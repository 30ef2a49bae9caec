// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** One slot per x label; the data sets' bars side by side in each slot, from 0 to the value. */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A bar of the shadow color behind each bar, the chart's full height. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Values written above the bars, else inside their top. */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** The middle of the x index's slot. */
    @Override
    protected float toX(float xIndex) {
        return mContent.left + (xIndex + 0.5f) * mContent.width() / getData().getXValCount();
    }

    @Override
    protected void drawData(Canvas canvas) {
        canvas.save();
        canvas.clipRect(mContent);
        int setCount = getData().getDataSets().size();
        float slot = mContent.width() / getData().getXValCount();
        float zero = toY(Math.max(getAxisLeft().getAxisMinimum(), Math.min(getAxisLeft().getAxisMaximum(), 0f)));
        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < setCount; s++) {
            IBarDataSet set = getData().getDataSetByIndex(s);
            float group = slot * (1f - set.getBarSpace());
            float width = group / setCount;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = toX(e.getXIndex()) - group / 2f + s * width;
                float y = toY(e.getVal());
                if (mDrawBarShadow) {
                    mPaint.setColor(set.getBarShadowColor());
                    canvas.drawRect(left, mContent.top, left + width, mContent.bottom, mPaint);
                }
                mPaint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(y, zero), left + width, Math.max(y, zero), mPaint);
                if (mHighlight != null && mHighlight.getDataSetIndex() == s && mHighlight.getXIndex() == e.getXIndex()) {
                    mPaint.setColor(set.getHighLightColor());
                    mPaint.setAlpha(120);
                    canvas.drawRect(left, Math.min(y, zero), left + width, Math.max(y, zero), mPaint);
                }
                if (isValuesDrawn(set)) {
                    // Every value is placed by the bar's upper edge, so a negative bar's value
                    // sits over the zero line. MPAndroidChart writes it under a negative bar
                    // instead.
                    float top = Math.min(y, zero);
                    drawValue(canvas, e.getVal(), left + width / 2f, mDrawValueAboveBar ? top - dp(4f) : top + dp(14f));
                }
            }
        }
        canvas.restore();
    }
}
