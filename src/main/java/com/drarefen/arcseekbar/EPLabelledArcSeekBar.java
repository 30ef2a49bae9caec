/*
 * Draws the arc seek bar of the parent class, then writes two labels right-aligned so each ends a
 * fixed gap left of the centre line, centred on the top and bottom ends of the arc. It reads the
 * centre and radius that the parent sets when the view is sized, so the labels follow the arc.
 */
package com.drarefen.arcseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * EPArcSeekBar with a label beside each end of the arc: the start text at the top end, the end
 * text at the bottom end.
 */
public class EPLabelledArcSeekBar extends EPArcSeekBar {

    private String mStartText = "";
    private String mEndText = "";
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextGap;

    public EPLabelledArcSeekBar(Context context) {
        this(context, null);
    }

    public EPLabelledArcSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPLabelledArcSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextGap = 12 * getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setColor(Color.GRAY);
    }

    public void setStartText(String startText) {
        mStartText = startText;
        invalidate();
    }

    public void setEndText(String endText) {
        mEndText = endText;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    /** Progress truncated to a whole degree, 0 (top end) to 180 (bottom end). */
    public int getProgress() {
        // The cast truncates toward zero, and mProgress is already clamped to 0..180, so 179.9
        // gives 179.
        return (int) mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ascent is negative and the descent positive, so with an ascent of -13 and a descent
        // of 3, halfText is -5. Subtracting it puts the baseline 5 px below each arc end, which
        // centres the glyphs on it.
        float halfText = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mStartText, mCenterX - mTextGap, mCenterY - mRadius - halfText, mTextPaint);
        canvas.drawText(mEndText, mCenterX - mTextGap, mCenterY + mRadius - halfText, mTextPaint);
    }
}
