package com.lorvivik.drarefen.view.slidingwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal sliding window: a fixed pane on the right half of the frame and a sash that slides
 * over it. Position 0 is open (the sash over the fixed pane, the left half free) and 100 closed
 * (the sash over the left half). Dragging moves the sash's left edge and reports the position to
 * the listener on every touch event.
 */
public class SlidingWindowWidget extends View {

    /**
     * Called on every touch event (down, each move, up), so one drag gives many calls.
     */
    public interface UnoWidgetListener {
        /**
         * @param position new position in percent, 0 open to 100 closed
         */
        void onPositionChanged(int position);
    }

    /**
     * The preferred size in dp, used only where the parent's measure spec allows it.
     */
    private static final int WIDTH_DP = 240;
    private static final int HEIGHT_DP = 180;

    private final Paint mPaintBackground = new Paint();
    private final Paint mPaintPane = new Paint();
    private final Paint mPaintFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintHandle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintArrow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrowPath = new Path();
    private final RectF mRectFrame = new RectF();
    private final RectF mRectPane = new RectF();

    private final float mPadding;
    private final float mHandleRadius;

    /**
     * -1 means the position is not known. It is drawn as closed and faded.
     */
    private int mPosition = -1;
    private boolean mShowUnknown = false;
    /**
     * Once true, the faded look stays off until intiWithPosition resets it.
     */
    private boolean isFirstTouchDone = false;
    private boolean mDrawArrow = true;
    private UnoWidgetListener mListener;

    public SlidingWindowWidget(Context context) {
        this(context, null);
    }

    public SlidingWindowWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingWindowWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mPadding = 10f * density;
        mHandleRadius = 14f * density;
        mPaintBackground.setColor(Color.parseColor("#FEF1E2"));
        mPaintPane.setColor(Color.parseColor("#FCC57A"));
        mPaintFrame.setColor(Color.parseColor("#fdc67a"));
        mPaintFrame.setStyle(Paint.Style.STROKE);
        mPaintFrame.setStrokeWidth(3f * density);
        mPaintHandle.setColor(Color.parseColor("#f18613"));
        mPaintArrow.setColor(Color.WHITE);
    }

    public void registerListener(UnoWidgetListener listener) {
        mListener = listener;
    }

    /**
     * @param position         0..100, or -1 when not known
     * @param showUnknownFirst true to draw the window faded, as of unknown position, until the
     *                         first touch (as for a position of -1)
     */
    public void intiWithPosition(int position, boolean showUnknownFirst) {
        mPosition = position;
        mShowUnknown = showUnknownFirst;
        // Cleared so that the new position shows faded again when asked, until the next touch.
        isFirstTouchDone = false;
        invalidate();
    }

    /** Shows or hides the drag arrow on the sash edge. */
    public void drawArrow(boolean draw) {
        mDrawArrow = draw;
        invalidate();
    }

    public int getPosition() {
        return mPosition;
    }

    /** Moves the sash without telling the listener. */
    public void setPosition(int position) {
        // isFirstTouchDone is left as it is, so this does not end a faded look.
        mPosition = position;
        invalidate();
    }

    private boolean isUnknown() {
        // Faded until the first touch, when the caller asked for it or the position is -1.
        return !isFirstTouchDone && (mShowUnknown || mPosition == -1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize takes the spec's size when it is EXACTLY, the smaller one when it is
        // AT_MOST, and this default when it is UNSPECIFIED. At density 2 the default is 480 × 360
        // px.
        setMeasuredDimension(resolveSize((int) (WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is inset by the padding on every side. The sash's geometry is all taken from
        // it.
        mRectFrame.set(mPadding, mPadding, w - mPadding, h - mPadding);
    }

    private float getHalfWidth() {
        return mRectFrame.width() / 2f;
    }

    /** Left edge of the sash for a position: the frame's middle at 0, its left side at 100. */
    private float getSashLeft(int position) {
        // With a frame from x 20 to 420 (half width 200), position 0 gives 220, 50 gives 120 and
        // 100 gives 20.
        return mRectFrame.left + getHalfWidth() * (100 - position) / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean unknown = isUnknown();
        // An unknown position is drawn closed and faded.
        int position = mPosition == -1 ? 100 : mPosition;
        // 125 of 255 is about half opacity.
        int alpha = unknown ? 125 : 255;
        mPaintPane.setAlpha(alpha);
        mPaintFrame.setAlpha(alpha);
        mPaintHandle.setAlpha(alpha);

        // The drawing order matters: background, fixed pane, sash, then the frame's outline last
        // so that it lies on top.
        canvas.drawRect(mRectFrame, mPaintBackground);

        // fixed pane
        mRectPane.set(mRectFrame.centerX(), mRectFrame.top, mRectFrame.right, mRectFrame.bottom);
        // The fixed pane gets half the sash's alpha, so the sash stands out where they overlap.
        mPaintPane.setAlpha(alpha / 2);
        canvas.drawRect(mRectPane, mPaintPane);
        canvas.drawRect(mRectPane, mPaintFrame);

        // sliding sash
        float sashLeft = getSashLeft(position);
        // mRectPane is reused for the sash, so it must be set only after the fixed pane is drawn.
        mRectPane.set(sashLeft, mRectFrame.top, sashLeft + getHalfWidth(), mRectFrame.bottom);
        // Back to full alpha after the halved value used for the fixed pane.
        mPaintPane.setAlpha(alpha);
        canvas.drawRect(mRectPane, mPaintPane);
        canvas.drawRect(mRectPane, mPaintFrame);

        canvas.drawRect(mRectFrame, mPaintFrame);

        // The handle sits on the sash's left edge, at the frame's vertical middle.
        if (mDrawArrow)
            drawHandle(canvas, sashLeft, mRectFrame.centerY());
    }

    /** Round handle with a white arrow head pointing each way the sash can slide. */
    private void drawHandle(Canvas canvas, float x, float y) {
        // With r = 28 px, each arrow head runs from 14 px out to about 4.7 px from the centre and
        // is about 18.7 px tall.
        float r = mHandleRadius;
        canvas.drawCircle(x, y, r, mPaintHandle);
        // The path is reused on every draw. Without the reset, the arrow heads would pile up.
        mArrowPath.reset();
        mArrowPath.moveTo(x - r / 2, y);
        mArrowPath.lineTo(x - r / 6, y - r / 3);
        mArrowPath.lineTo(x - r / 6, y + r / 3);
        mArrowPath.close();
        mArrowPath.moveTo(x + r / 2, y);
        mArrowPath.lineTo(x + r / 6, y - r / 3);
        mArrowPath.lineTo(x + r / 6, y + r / 3);
        mArrowPath.close();
        canvas.drawPath(mArrowPath, mPaintArrow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch, even a tap, ends the faded unknown look.
        isFirstTouchDone = true;
        // Inverse of getSashLeft, clamped to 0..100.
        float position = 100 - (event.getX() - mRectFrame.left) * 100 / getHalfWidth();
        // The cast truncates, so 49.9 gives 49.
        mPosition = (int) Math.max(0, Math.min(100, position));
        invalidate();
        if (mListener != null)
            mListener.onPositionChanged(mPosition);
        // Returning true keeps the moves and the up of the gesture coming after the down.
        return true;
    }
}
