/*
 * The largest size is taken once, from the layout's text size at construction. refitText runs on
 * every text change and on every change of the view's dimensions. It measures candidate sizes from
 * the largest downward in 1 px steps with a StaticLayout on a copy of the paint. The result is
 * applied through super.setTextSize in pixels, and later fits start again from the same largest
 * size.
 */
package com.lorvivik.connexoon.ui.external.autofittextview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shrinks its text, down to 8sp, until the text fits its width in no more than
 * maxLines lines and, when the view's height is fixed, fits its height. The text size from the
 * layout is the largest size used.
 */
public class AutofitTextView extends AppCompatTextView {

    /**
     * Given in sp, this is turned into pixels in the constructor for the current display density.
     */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float mMaxTextSize;
    private float mMinTextSize;
    /**
     * Measuring happens on this copy, so trial sizes never touch the paint the view draws with.
     */
    private final TextPaint mFitPaint = new TextPaint();

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            refitText();
    }

    private void refitText() {
        // Called by the super constructor's setText, before the sizes are known.
        if (mMaxTextSize == 0)
            return;
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0)
            return;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only a height from MATCH_PARENT or a fixed dimension limits the fit. With WRAP_CONTENT
        // the view grows with the text instead.
        boolean fixedHeight = params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        CharSequence text = getText();

        float size = mMaxTextSize;
        mFitPaint.set(getPaint());
        // Trace with a 20 px maximum and a 16 px minimum: 20, 19, 18 and 17 are measured. If none
        // fits, the loop stops at 16 without measuring it, and 16 is used even if the text still
        // overflows.
        while (size > mMinTextSize) {
            mFitPaint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, mFitPaint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getLineCount() <= getMaxLines() && (!fixedHeight || layout.getHeight() <= height))
                break;
            size -= 1;
        }
        // If the minimum is fractional, for example 12.5 px, stepping down from 13 gives 12, which
        // is raised back to 12.5.
        size = Math.max(size, mMinTextSize);
        // Skipping an unchanged size avoids a needless relayout.
        if (size != getTextSize())
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
