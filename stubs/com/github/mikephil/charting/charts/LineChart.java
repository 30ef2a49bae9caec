// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Each data set as a polyline through its entries, the area under it filled if asked. */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public float getYChartMin() {
        return getAxisLeft().getAxisMinimum();
    }

    @Override
    public float getYChartMax() {
        return getAxisLeft().getAxisMaximum();
    }

    @Override
    public LineData getLineData() {
        return getData();
    }

    @Override
    protected void drawData(Canvas canvas) {
        canvas.save();
        canvas.clipRect(mContent);
        for (ILineDataSet set : getData().getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    line.moveTo(toX(e.getXIndex()), toY(e.getVal()));
                } else {
                    line.lineTo(toX(e.getXIndex()), toY(e.getVal()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                float fillY = toY(set.getFillFormatter().getFillLinePosition(set, this));
                Path fill = new Path(line);
                fill.lineTo(toX(set.getEntryForIndex(set.getEntryCount() - 1).getXIndex()), fillY);
                fill.lineTo(toX(set.getEntryForIndex(0).getXIndex()), fillY);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (set.isDrawCirclesEnabled()) {
                    // Every circle has a fixed 4 dp radius and the line's own color, whereas
                    // MPAndroidChart uses the data set's circle size and circle colors.
                    canvas.drawCircle(toX(e.getXIndex()), toY(e.getVal()), dp(4f), mPaint);
                }
                if (isValuesDrawn(set)) {
                    drawValue(canvas, e.getVal(), toX(e.getXIndex()), toY(e.getVal()) - dp(6f));
                }
            }
        }
        if (mHighlight != null && mHighlight.getDataSetIndex() < getData().getDataSets().size()) {
            ILineDataSet set = getData().getDataSetByIndex(mHighlight.getDataSetIndex());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(set.getHighLightColor());
            float x = toX(mHighlight.getXIndex());
            // Only a vertical highlight line is drawn, whereas MPAndroidChart also draws a
            // horizontal one through the highlighted value by default.
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
        canvas.restore();
    }
}
