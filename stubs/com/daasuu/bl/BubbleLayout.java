// Stand-in for BubbleLayout (com.daasuu:BubbleLayout, not served by any registry): only the members this app calls.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A white rounded bubble around its children, its arrow under the bubble (pointing down at what it tells of)
 * at the arrow position from the left. No XML attributes.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mArrowSize;
    private final float mCornersRadius;
    private float mArrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        // Ignores XML attributes and always points the arrow down; the library reads size, colour
        // and direction from them.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mArrowSize = 8 * density;
        mCornersRadius = 4 * density;
        mArrowPosition = 12 * density;
        mPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) mArrowSize);
    }

    /** The arrow's left edge, in px from the bubble's left. */
    public BubbleLayout setArrowPosition(float arrowPosition) {
        mArrowPosition = arrowPosition;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - mArrowSize;
        mPath.reset();
        mPath.addRoundRect(0, 0, getWidth(), bottom, mCornersRadius, mCornersRadius, Path.Direction.CW);
        mPath.moveTo(mArrowPosition, bottom);
        mPath.lineTo(mArrowPosition + mArrowSize, getHeight());
        mPath.lineTo(mArrowPosition + 2 * mArrowSize, bottom);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
