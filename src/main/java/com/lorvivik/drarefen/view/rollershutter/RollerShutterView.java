/*
 * Draws a roller shutter as a stack of flat-coloured layers and lets the user drag its lower edge
 * to set an opening percentage. onMeasure lays out the background and top-band rectangles and
 * applies any position given through initPosition, as long as no touch has happened yet. Each
 * touch clamps and snaps the finger's Y into mY, rebuilds the ordered layer list and reports the
 * new percentage to the listener. onDraw walks that list in order, so the list order is the
 * painting order. Before the first touch, an "unknown" state shows the shutter fully closed with
 * faded colours.
 */
package com.lorvivik.drarefen.view.rollershutter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorvivik.connexoon.R;

import java.util.ArrayList;
import java.util.List;

public class RollerShutterView extends View
{
    /**
     * Layer kinds painted by onDraw; normalArrow and endArrow are alternatives for the last layer,
     * chosen by whether the position is 100.
     */
    private enum RollerViewType{normalBg, normalTop, normalSlabs, normalArrow, endArrow, line}
    /**
     * Ordered layers for onDraw, painted back to front: background, slabs, top band, centre line,
     * then one arrow.
     */
    private List<RollerViewType> _rollerType;

    public static final String TAG = RollerShutterView.class.getSimpleName();

    private RectF mRectBackground;
    private RectF mRectTop;
    private RectF mRectSlabs;

    private Paint mPaintBackground;
    private Paint mPaintTop;
    private Paint mPaintLine;
    private Paint mPaintArrow;

    /**
     * Display density, used to turn dp values (padding, slab height) into pixels.
     */
    private float mDensity = 1;

    private float mPadding = 0;

    // Y position of the shutter's lower edge
    private float mY = 200;
    private float mSlabHeight = 10;
    private float mTopRectHeight = 0;

    /**
     * Percentage requested through initPosition; -1 means none was given, so initRect leaves mY
     * alone.
     */
    private int mInitPosition = -1;

    private boolean isFirstTouchDone = false;
    private RollerShutterWidgetListener mListener;

    private Bitmap mArrow;
    private Bitmap mArrowEnd;
    private boolean showUnknown = false;

    public RollerShutterView(Context context) {
        super(context);
        init(context, null);
    }

    public RollerShutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RollerShutterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        _rollerType = new ArrayList<>();
        mDensity = getContext().getResources().getDisplayMetrics().density;

        mRectBackground = new RectF();
        mRectTop = new RectF();
        mRectSlabs = new RectF();

        mPaintBackground = new Paint();
        mPaintTop = new Paint();
        mPaintLine = new Paint();
        mPaintArrow = new Paint(Paint.FILTER_BITMAP_FLAG);

        // 10 dp each; on a density of 2 both become 20 px.
        mPadding = 10f * mDensity;
        mSlabHeight = 10f * mDensity;
        // Before layout getHeight() is 0, so the band height normally comes from the
        // top_slabHeight attribute read below.
        mTopRectHeight = getHeight() / 5;

        mPaintTop.setColor(Color.parseColor("#FCC57A"));
        mPaintBackground.setColor(Color.parseColor("#FEF1E2"));
        mPaintLine.setColor(Color.parseColor("#fdc67a"));

        mPaintLine.setStrokeWidth(3f);
        mPaintLine.setStyle(Paint.Style.FILL);

        _rollerType.add(RollerViewType.normalBg);
        _rollerType.add(RollerViewType.normalSlabs);
        _rollerType.add(RollerViewType.normalTop);
        _rollerType.add(RollerViewType.line);
        _rollerType.add(RollerViewType.normalArrow);

        mArrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_orange, null);
        mArrowEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_orange_end, null);

        if (attrs != null){
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.RollerShutterView,
                    0, 0);

            // Getting XML attributes
            mSlabHeight = a.getDimension(R.styleable.RollerShutterView_slabHeight, mSlabHeight);
            mTopRectHeight = a.getDimension(R.styleable.RollerShutterView_top_slabHeight, mTopRectHeight);
        }

    }

    /**
     * Stores the starting percentage, the listener and the unknown flag. The position is applied
     * in initRect on the next measure pass, and only while no touch has happened. In unknown mode
     * the arrow is drawn at alpha 125 of 255 with paler fills until the first touch.
     */
    public void initPosition(int percPos, RollerShutterWidgetListener listener, boolean unknown){
        mInitPosition = percPos;
        mListener = listener;
        showUnknown = unknown;
        if(unknown) {
            mPaintArrow.setAlpha(125); // transparency
            mPaintTop.setColor(Color.parseColor("#fee6c5"));
            mPaintBackground.setColor(Color.parseColor("#fff2e2"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        Log.i(TAG, "parentWidth " + parentWidth);
        Log.i(TAG, "parentHeight " + parentHeight);

        initRect(parentWidth, parentHeight);
    }

    /**
     * Background is inset by mPadding on every side, and its bottom is raised by the end-arrow
     * height so the arrow can hang below it. mRectTop.bottom is an absolute Y, not an offset from
     * the padded top.
     */
    private void initRect(int parentWidth, int parentHeight) {

        mRectBackground.left = mPadding;
        mRectBackground.top = mPadding;
        mRectBackground.right = parentWidth - mPadding;
        mRectBackground.bottom = parentHeight - mPadding - mArrowEnd.getHeight();

        mRectTop.left = mRectBackground.left;
        mRectTop.top = mRectBackground.top;
        mRectTop.right = mRectBackground.right;
        mRectTop.bottom = mTopRectHeight;

        // A stored start position is turned into a Y only after the rectangles exist, because
        // getYForPosition depends on them.
        if(!isFirstTouchDone && mInitPosition != -1)
            update(getYForPosition(mInitPosition));
        // Corners of the triangle drawn in unknown mode: top right under the band, bottom right,
        // and bottom left.
        point1_draw = new Point((int)mRectBackground.right, (int)mRectTop.bottom);
        point2_draw = new Point((int)mRectBackground.right, (int)mRectBackground.bottom);
        point3_draw = new Point((int)mRectBackground.left, (int)mRectBackground.bottom);
    }

    /**
     * Returns true for every event so that the view keeps receiving MOVE events. The position is
     * then taken straight from the finger's Y.
     */
    public boolean onTouchEvent(MotionEvent event) {

        // On the first touch the unknown state ends, and the colours and arrow alpha set by
        // initPosition are restored to the normal ones.
        if(!isFirstTouchDone){
            isFirstTouchDone = true;
            invalidate();
            if(showUnknown) {
                mPaintArrow.setAlpha(255); // transparency
                mPaintTop.setColor(Color.parseColor("#FCC57A"));
                mPaintBackground.setColor(Color.parseColor("#FEF1E2"));
            }
        }

        update(event.getY());

        if(mListener != null)
            mListener.onPositionChanged(getPosition());

        // redraw view
        invalidate();
        return true;
    }

    /**
     * Clamps y to the range from getLowY to getMaxY, snaps near-closed values to fully closed,
     * stores the result in mY and rebuilds the layer list.
     */
    private void update(float y) {
        // Clamp between the top and bottom limits
        if (y < getLowY()) {
            y = getLowY();
        } else if (y > getMaxY()) {
            y = getMaxY();
        }
        // Snap to closed: with low 50 and max 250, y = 240 gives (190 / 200) × 100 = 95, so y
        // becomes 250, which is position 100 and shows the end arrow.
        if(getPosition(y) <= 99 && getPosition(y) >= 95)
            y = getMaxY();
        mY = y;

        // Rebuilt on every update so that only the last layer changes; the other layers keep their
        // order.
        _rollerType.clear();
        _rollerType.add(RollerViewType.normalBg);
        _rollerType.add(RollerViewType.normalSlabs);
        _rollerType.add(RollerViewType.normalTop);
        _rollerType.add(RollerViewType.line);
        _rollerType.add(getPosition() == 100 ? RollerViewType.endArrow: RollerViewType.normalArrow);
    }

    Point point1_draw, point2_draw, point3_draw;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(RollerViewType rollerViewType: _rollerType) {
            if(rollerViewType == RollerViewType.normalBg) {
                canvas.drawRect(mRectBackground, mPaintBackground);
            }
            // Until the first touch in unknown mode, the slabs are drawn at the fully closed Y
            // whatever mY holds. A triangle in the background colour then covers the lower-right
            // half of the shutter area.
            if(showUnknown && !isFirstTouchDone) {
                if(rollerViewType == RollerViewType.normalSlabs) {
                    drawShutter(getMaxY(), canvas);
                }
                if(rollerViewType == RollerViewType.line){
                    Path path = new Path();
                    path.moveTo(point1_draw.x, point1_draw.y);
                    path.lineTo(point2_draw.x, point2_draw.y);
                    path.lineTo(point3_draw.x, point3_draw.y);
                    path.lineTo(point1_draw.x, point1_draw.y);
                    path.close();
                    canvas.drawPath(path, mPaintBackground);
                }
            } else {
                if(rollerViewType == RollerViewType.normalSlabs)
                    drawShutter(mY, canvas);
            }

            if(rollerViewType == RollerViewType.line)
                canvas.drawLine(mRectBackground.centerX(), mRectTop.bottom, mRectBackground.centerX(), mRectBackground.bottom, mPaintLine);

            if(rollerViewType == RollerViewType.normalTop)
                canvas.drawRect(mRectTop, mPaintTop);

            // Called for every layer, but drawArrow paints only on an arrow layer. The arrow is
            // centred horizontally and vertically on mY.
            drawArrow(mY, canvas, rollerViewType);
        }
    }

    private void drawArrow(float y, Canvas canvas, RollerViewType rollerViewType) {

        if(rollerViewType == RollerViewType.normalArrow){
            canvas.drawBitmap(mArrow, mRectBackground.centerX() - mArrow.getWidth() / 2, y - mArrow.getHeight() / 2, mPaintArrow);
        }
        if(rollerViewType == RollerViewType.endArrow){
            canvas.drawBitmap(mArrowEnd, mRectBackground.centerX() - mArrowEnd.getWidth() / 2, y - mArrowEnd.getHeight() / 2, mPaintArrow);
        }
    }

    /**
     * Paints slabs upwards from just above the lower edge. Each step draws one slab and then
     * leaves an equal gap. With slab height 10 and a start Y of 200, slabs fill 190–200, 170–180
     * and so on, until currentY is no longer below getLowY minus one slab.
     */
    private void drawShutter(float buttomY, Canvas canvas) {
        float currentY = buttomY - mArrowEnd.getHeight() / 2 - mPadding;
        while(currentY > getLowY() - mSlabHeight) {
            float topY = currentY - mSlabHeight;
            // A new RectF is made for each slab; mRectSlabs only holds the last one.
            mRectSlabs = new RectF(mRectBackground.left, topY, mRectBackground.right, currentY);

            canvas.drawRect(mRectSlabs, mPaintTop);
            currentY = topY - mSlabHeight;
        }
    }

    /**
     * Highest allowed lower edge, position 0: just under the top band plus the padding.
     */
    private float getLowY() {
        return mRectTop.bottom + mPadding;
    }
    /**
     * Lowest allowed lower edge, position 100: the background bottom plus the end-arrow height,
     * which equals the view height minus the padding.
     */
    private float getMaxY() {
        return mRectBackground.bottom + mArrowEnd.getHeight();
   }

    /**
     * Linear percentage between getLowY and getMaxY, truncated by the int cast. With low 50 and
     * max 250, y = 150 gives 50.
     */
    private int getPosition(float y) {
        float height = getMaxY() - getLowY();
        float relative = y - getLowY();
        float value = relative / height * 100.f;
        Log.d(TAG, "Position : " +  (int) value);
        return (int) value;
    }

    /**
     * Inverse of getPosition: with low 50 and max 250, pos 25 gives 50 + 0.25 × 200 = 100.
     */
    private float getYForPosition(int pos){
        float height = getMaxY() - getLowY();
        return  getLowY() + ((float) pos / 100) * height;
    }

    public int getPosition() {
        return getPosition(mY);
    }

    /**
     * Returns false until the user touches the roller shutter view.
     * @return is first touch done.
     */
    public boolean isFirstTouch() {
        return isFirstTouchDone;
    }

    public void setListener(RollerShutterWidgetListener listener) {
        mListener = listener;
    }

    public void clear() {

    }
}
