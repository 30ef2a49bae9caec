// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls.
// The chart draws plainly with Canvas: grid, axis labels, limit lines, the data (by the subclass), legend,
// description, and the marker view at the entry touched. No zoom, drag or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected final RectF mContent = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every value uses this fixed one-decimal pattern, whereas MPAndroidChart's default formatter
     * picks the number of decimals from the data's value range.
     */
    private final DecimalFormat mValueFormat = new DecimalFormat("###,###,###,##0.0");
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private T mData;
    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private boolean mHighlightEnabled = true;
    private boolean mDrawGridBackground = true;
    private int mMaxVisibleValueCount = 100;
    private MarkerView mMarkerView;
    private boolean mDrawMarkerViews = true;
    protected Highlight mHighlight;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /** Drawn at the bottom right; "" for none. */
    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /** Touching the chart highlights the nearest entry. */
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
        if (!enabled) {
            mHighlight = null;
        }
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Values are written at the entries only while a data set has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    /** This chart does not zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** This chart does not zoom. */
    public void setScaleXEnabled(boolean enabled) {
    }

    /** This chart does not zoom. */
    public void setScaleYEnabled(boolean enabled) {
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public MarkerView getMarkerView() {
        return mMarkerView;
    }

    public void setDrawMarkerViews(boolean enabled) {
        mDrawMarkerViews = enabled;
    }

    /** Draws the data sets into mContent. */
    protected abstract void drawData(Canvas canvas);

    /** The x position of an x index; here the first index is at the left edge and the last at the right. */
    protected float toX(float xIndex) {
        return mContent.left + xIndex * mContent.width() / Math.max(1, mData.getXValCount() - 1);
    }

    /** The y position of a value on the left axis. */
    protected float toY(float value) {
        return toY(mAxisLeft, value);
    }

    private float toY(YAxis axis, float value) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return mContent.bottom - (value - axis.getAxisMinimum()) / range * mContent.height();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected boolean isValuesDrawn(IDataSet<?> set) {
        // The count is one data set's own entries, whereas MPAndroidChart compares the total entry
        // count of all data sets against the limit, scaled by the zoom.
        return set.isDrawValuesEnabled() && set.getEntryCount() < mMaxVisibleValueCount;
    }

    /** Writes a value centred at x, with its baseline at y. */
    protected void drawValue(Canvas canvas, float value, float x, float y) {
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        // Values are always written in black at the data's text size, whereas MPAndroidChart uses
        // each data set's own value text color and typeface.
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mValueFormat.format(value), x, y, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !mHighlightEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            mHighlight = null;
            float best = Float.MAX_VALUE;
            List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
            for (int s = 0; s < sets.size(); s++) {
                for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                    int xIndex = sets.get(s).getEntryForIndex(i).getXIndex();
                    float distance = Math.abs(toX(xIndex) - event.getX());
                    // Only the horizontal distance is measured, and the strict comparison keeps
                    // the first data set when several share the nearest x index, whereas
                    // MPAndroidChart chooses among those sets the one whose value lies nearest the
                    // touch's y.
                    if (distance < best) {
                        best = distance;
                        mHighlight = new Highlight(xIndex, s);
                    }
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mTextPaint.setTextSize(dp(10f));
        if (mData == null || mData.getXValCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());

        float pad = dp(5f);
        float lineHeight = mTextPaint.getFontSpacing();
        mContent.set(pad + labelsWidth(mAxisLeft), pad, getWidth() - pad - labelsWidth(mAxisRight), getHeight() - pad);
        if (mXAxis.isEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                mContent.top += lineHeight + pad;
            } else {
                mContent.bottom -= lineHeight + pad;
            }
        }
        if (mLegend.isEnabled()) {
            mContent.bottom -= lineHeight + pad;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        drawData(canvas);

        mTextPaint.setTextSize(dp(10f));
        if (mLegend.isEnabled()) {
            float x = mContent.left;
            float y = getHeight() - pad;
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, y - lineHeight / 2, x + lineHeight / 2, y, mPaint);
                x += lineHeight;
                String label = set.getLabel() != null ? set.getLabel() : "";
                mTextPaint.setColor(Color.BLACK);
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, x, y, mTextPaint);
                x += mTextPaint.measureText(label) + lineHeight;
            }
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            mTextPaint.setTextSize(dp(9f));
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, mContent.right - pad, mContent.bottom - pad, mTextPaint);
        }

        Entry entry = mHighlight != null ? mData.getEntryForHighlight(mHighlight) : null;
        if (entry != null && mDrawMarkerViews && mMarkerView != null) {
            mMarkerView.refreshContent(entry, mHighlight);
            mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
            float x = toX(entry.getXIndex());
            float y = toY(entry.getVal());
            // a marker that would go above the chart is moved down by what is missing
            mMarkerView.draw(canvas, x, Math.max(y, mMarkerView.getHeight()));
        }
    }

    /** The room the axis labels take beside the chart. */
    private float labelsWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        float width = 0f;
        for (int i = 0; i < axis.getEntries().length; i++) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width + dp(5f);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] entries = axis.getEntries();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(axis.getGridColor());
        mPaint.setPathEffect(axis.getGridDashPathEffect());
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float labelX = (left ? mContent.left : mContent.right) + (left == outside ? -dp(5f) : dp(5f));
        for (int i = 0; i < entries.length; i++) {
            float y = toY(axis, entries[i]);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled() && (axis.isDrawTopYLabelEntryEnabled() || i < entries.length - 1)) {
                canvas.drawText(axis.getFormattedLabel(i), labelX, y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
        mPaint.setPathEffect(null);
        for (LimitLine line : axis.getLimitLines()) {
            float y = toY(axis, line.getLimit());
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            mPaint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setPathEffect(null);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                boolean onLeft = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
                boolean onTop = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
                Paint paint = new Paint(mTextPaint);
                paint.setTextSize(dp(line.getTextSize()));
                paint.setColor(line.getLineColor());
                paint.setTextAlign(onLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), onLeft ? mContent.left + dp(4f) : mContent.right - dp(4f),
                        onTop ? y - dp(4f) : y + paint.getTextSize() + dp(4f), paint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        List<String> labels = mData.getXVals();
        int step = mXAxis.getLabelsToSkip() + 1;
        if (mXAxis.getLabelsToSkip() < 0) {
            // as many labels as fit, with the room of getSpaceBetweenLabels() characters between them
            float widest = 0f;
            for (String label : labels) {
                widest = Math.max(widest, mTextPaint.measureText(label));
            }
            widest += mXAxis.getSpaceBetweenLabels() * mTextPaint.measureText("h");
            step = Math.max(1, (int) Math.ceil(labels.size() * widest / mContent.width()));
        }
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float y = top ? mContent.top - dp(5f) : mContent.bottom + dp(5f) + mTextPaint.getTextSize();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(mXAxis.getGridColor());
        mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.size(); i += step) {
            float x = toX(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                float half = mTextPaint.measureText(labels.get(i)) / 2f;
                if (mXAxis.isAvoidFirstLastClippingEnabled() && i == 0) {
                    x = Math.max(x, half);
                } else if (mXAxis.isAvoidFirstLastClippingEnabled() && i + step >= labels.size()) {
                    x = Math.min(x, getWidth() - half);
                }
                canvas.drawText(labels.get(i), x, y, mTextPaint);
            }
        }
        mPaint.setPathEffect(null);
    }
}
