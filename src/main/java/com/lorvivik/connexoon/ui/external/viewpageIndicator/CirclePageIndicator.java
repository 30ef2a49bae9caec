/*
 * Reads the page count from the pager's adapter on every measure and draw, so the row follows the
 * adapter. onPageScrolled and onPageSelected store the current page and the scroll offset and
 * redraw. Each dot is drawn in the page colour with an optional outline, then the filled dot is
 * drawn on top at the fractional page position.
 */
package com.lorvivik.connexoon.ui.external.viewpageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots, one per page of a ViewPager; a filled dot follows the current page while the pager
 * scrolls.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Defaults to 3 dp; dot centres are 3 radii apart.
     */
    private float mRadius;
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Until setViewPager is called the page count is 0 and nothing is drawn.
     */
    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintFill.setStyle(Paint.Style.FILL);
    }

    /**
     * Moves this listener from any earlier pager to the new one; view must not be null. The width
     * depends on the page count, hence the new layout.
     */
    public void setViewPager(ViewPager view) {
        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(this);
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Gives 0 without a pager or adapter, which measures an empty row and skips drawing.
     */
    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null)
            return 0;
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Dots are 2 radii wide with 1 radius between them.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(count - 1, 0) * mRadius + 1);
        // The stroke width is added so the outline's full thickness fits; the + 1 allows for the
        // int truncation.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0)
            return;
        // Centre-to-centre distance: a 2-radius dot plus a 1-radius gap.
        float spacing = 3 * mRadius;
        float rowWidth = (count - 1) * spacing + 2 * mRadius;
        // Centres the row in the padded width and gives the first dot's centre. E.g. width 100, no
        // padding, 3 dots of radius 5: row width 40, first centre 35, then 50 and 65.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Draws the outline half a stroke inward, so it stays inside the dot's edge.
        float strokeRadius = mRadius - mPaintStroke.getStrokeWidth() / 2f;

        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
            if (mPaintStroke.getStrokeWidth() > 0)
                canvas.drawCircle(cx, cy, strokeRadius, mPaintStroke);
        }
        // Page 1 with offset 0.5 puts the filled dot halfway between the second and third dots.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * spacing, cy, mRadius, mPaintFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, position is the page on the left and positionOffset runs from 0 to 1
        // toward the next page.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
