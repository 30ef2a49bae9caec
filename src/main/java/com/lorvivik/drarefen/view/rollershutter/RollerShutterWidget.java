/*
 * A deprecated, bitmap-based roller shutter widget that turns a vertical touch into an opening
 * percentage. initRect, run on each measure and on initWithPosition, converts the stored
 * percentage into mY, the shutter's lower edge. It also sets the source and destination
 * rectangles, so that only the bottom mY pixels of the shutter image are drawn. Touches move mY,
 * snap it near the ends through updatePosition and report getPosition to the listener. onDraw
 * picks between the unknown overlay with faded arrows and the normal shutter with its top band.
 */
package com.lorvivik.drarefen.view.rollershutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.utils.ImageCacheHelper;

/**
 * Use RollerShutterView
 *
 */
@Deprecated
public class RollerShutterWidget extends View {

    private static final String TAG = RollerShutterWidget.class.getName();

    /**
     * The widget's fixed size in dp, given to its LinearLayout params in init.
     */
    private static final int WIDHT_DP = 226;
    private static final int HEIGHT_DP = 271;

    /**
     * Height of the arrow strip below the background, in dp; it is converted to mFlecheHeight in
     * initRect.
     */
    private static final int FLECHE_HEIGHT_DP = 39;

    /**
     * Fraction of the background height within which a drag snaps to fully open or fully closed.
     */
    private static final float END_BEGING_TOLERANCE = 0.03f;

    private Bitmap mTop;
    private Bitmap mVoletMiddle;
    private Bitmap mVoletClose;
    private Bitmap mUnknown;
    private Bitmap mBackground;
    private Bitmap mMainBackground;
    private Bitmap mArrow;
    private Bitmap mArrowEnd;

    private Rect mFullRect;
    /**
     * Destination du volet
     */
    private Rect mVoletDestRect;
    /**
     * Source pour le volet
     */
    private Rect mVoletSourceRect;
    private Rect mVoletCloseRect;
    /**
     * Background du widget
     */
    private Rect mBackgroundRect;
    private Rect mTopRect;

    private Paint mBitmapPaint;
    private boolean drawVoletClose = false;


    /**
     * Lower edge of the shutter in view pixels; it includes the arrow-strip offset, so fully open
     * is top height plus arrow height.
     */
    private float mY = 0;

    private int mFlecheHeight;
    /**
     * True while the unknown overlay should be shown; the first touch clears it and jumps to 50%.
     */
    private boolean isFirstTouch = true;
    /**
     * Last known percentage; -1 means unknown. A re-measure rebuilds mY from this value.
     */
    int initialPercPos = 0;

    private boolean showUnknownFirst = false;

	private RollerShutterWidgetListener mListener = null;

    public RollerShutterWidget(Context context) {
        super(context);
        init();

    }


    public RollerShutterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RollerShutterWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Forces a fixed 226 × 271 dp size through LinearLayout params and loads every bitmap once. It
     * shows the main background.
     */
    private void init() {
        int widthInPixels = (int) (WIDHT_DP * getResources().getDisplayMetrics().density);
        int heightInPixels = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthInPixels, heightInPixels);
        setLayoutParams(params);
        mTop = ImageCacheHelper.getBitmap(R.drawable.view_rs_haut);
        mMainBackground = ImageCacheHelper.getBitmap(R.drawable.view_rs_bg);
        mUnknown = ImageCacheHelper.getBitmap(R.drawable.view_rts_rs_unknown);

        mVoletMiddle = ImageCacheHelper.getBitmap(R.drawable.view_rs_volet);
        mVoletClose = ImageCacheHelper.getBitmap(R.drawable.view_rs_volet_closed);
        mArrow = ImageCacheHelper.getBitmap(R.drawable.view_rs_volet_only_arrow);
        mArrowEnd = ImageCacheHelper.getBitmap(R.drawable.view_rs_volet_closed_only_arrow);
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mBackground = mMainBackground;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mBitmapPaint.setAlpha(225);
        canvas.drawBitmap(mBackground, null, mBackgroundRect, mBitmapPaint);
        // The overlay is shown before the first touch when the position is unknown or
        // showUnknownFirst is set. Arrows are drawn at alpha 125 only if a percentage is known.
        if (isFirstTouch && (initialPercPos == -1 || showUnknownFirst)) {

        	canvas.drawBitmap(mUnknown, null, mBackgroundRect, mBitmapPaint);
            mBitmapPaint.setAlpha(125);
        	if (initialPercPos != -1) {
	            if (drawVoletClose) {
	                canvas.drawBitmap(mArrowEnd, mVoletCloseRect, mFullRect, mBitmapPaint);
	            } else {
	                canvas.drawBitmap(mArrow, mVoletSourceRect, mVoletDestRect, mBitmapPaint);
	            }
        	}
        } else {
            mBitmapPaint.setAlpha(225);
        	if (drawVoletClose) {
                canvas.drawBitmap(mVoletClose, mVoletCloseRect, mFullRect, mBitmapPaint);
            } else {
                canvas.drawBitmap(mVoletMiddle, mVoletSourceRect, mVoletDestRect, mBitmapPaint);
            }
        	canvas.drawBitmap(mTop, null, mTopRect, mBitmapPaint);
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

    private void initRect(int parentWidth, int parentHeight) {

        mFullRect = new Rect(0, 0, parentWidth, parentHeight);

        // ceil of 39 dp in pixels, so at a density of 1.5 this is ceil(58.5) = 59.
        mFlecheHeight = (int) Math.ceil(FLECHE_HEIGHT_DP * (double) getResources().getDisplayMetrics().density);

        Log.i(TAG, "mTop h " + mTop.getHeight());
        Log.i(TAG, "mY " + mY);

        mBackgroundRect = new Rect(0, 0, parentWidth, parentHeight - mFlecheHeight);
        mVoletDestRect = new Rect(0, 0, parentWidth, (int) mY);
        // Takes the bottom mY rows of the shutter bitmap, so as mY grows the shutter seems to
        // slide down from behind the top band.
        mVoletSourceRect = new Rect(0, mVoletMiddle.getHeight() - (int) mY, mVoletMiddle.getWidth(), mVoletMiddle.getHeight());
        mVoletCloseRect = new Rect(0, 0, mVoletClose.getWidth(), mVoletClose.getHeight());

        mTopRect = new Rect(0, 0, parentWidth, mTop.getHeight());

        Log.i(TAG, "initialPercPos " + initialPercPos);

        if (initialPercPos == 100) {
            mY = mBackgroundRect.bottom + mFlecheHeight;
            drawVoletClose = true;
        } else if (initialPercPos == 0) {
            drawVoletClose = false;
            mY = mTop.getHeight() + mFlecheHeight;
        } else {
            drawVoletClose = false;
            // Maps the percentage linearly between open and closed. With a background bottom of
            // 400, a top height of 50 and an arrow height of 40, 50% gives 0.5 × 350 + 50 + 40 =
            // 265.
            mY = (initialPercPos / 100f) * (mBackgroundRect.bottom - mTop.getHeight()) + mTop.getHeight() + mFlecheHeight;
        }

        mVoletDestRect.bottom = (int) mY;
        mVoletSourceRect.top = mVoletMiddle.getHeight() - (int) mY;

    }

    public void initWithPosition(int initialPercPos) {
    	initWithPosition(initialPercPos, false);
    }

    /**
     * The overlay is kept pending only when showUnknownFirst is set or the position is -1.
     * mFullRect is null until the first measure, so geometry is rebuilt here only after that.
     */
    public void initWithPosition(int initialPercPos, boolean showUnknownFirst) {
        this.initialPercPos = initialPercPos;
        this.showUnknownFirst = showUnknownFirst;
        if (showUnknownFirst || initialPercPos == -1)
        	this.isFirstTouch = true;
        else
        	this.isFirstTouch = false;
        if (mFullRect != null)
            initRect(mFullRect.width(), mFullRect.height());
        invalidate();
    }

    /**
     * Snaps to the ends. With a bottom of 400 and an arrow of 40, mY ≥ 388 + 40 = 428 becomes
     * fully closed. With a top height of 50, mY ≤ 40 + 50 + 12 = 102 becomes fully open at 90.
     */
    private void updatePosition() {
        if (mY >= (mBackgroundRect.bottom * (1 - END_BEGING_TOLERANCE) + mFlecheHeight)) {
            mY = mBackgroundRect.bottom + mFlecheHeight;
            drawVoletClose = true;
        } else {
            drawVoletClose = false;
        }
        if (mY <= mFlecheHeight + mTop.getHeight() + (mBackgroundRect.bottom * END_BEGING_TOLERANCE)) {
            mY = mFlecheHeight + mTop.getHeight();
        }
        mVoletDestRect.bottom = (int) mY;
        mVoletSourceRect.top = mVoletMiddle.getHeight() - (int) mY;
    }

    /**
     * Reverses the initRect mapping: the open position returns 0, the closed image returns 100,
     * and other values are truncated by the int cast. With the numbers above, mY 265 gives 175 ×
     * 100 / 350 = 50.
     */
    public int getPosition() {
        if (mY <= mFlecheHeight + mTop.getHeight()) {
            return 0;
        } else if (drawVoletClose) {
            return 100;
        } else {
            float pos = mY - mFlecheHeight - mTop.getHeight();
            return ((int) (pos * 100 / (mBackgroundRect.bottom - mTop.getHeight())));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.i(TAG, "y " + event.getY());
        // On the first touch this Y is overwritten by setMiddlePosition, so the shutter jumps to
        // 50% rather than to the finger.
        mY = event.getY();
        if (isFirstTouch) {
            isFirstTouch = false;
            initialPercPos = 50;
            setMiddlePosition();
        } else {
            updatePosition();
            // Saves the percentage so that a later re-measure in initRect keeps the shutter where
            // the user left it.
            initialPercPos = getPosition();
        }
        invalidate();
        if(mListener != null)
        	mListener.onPositionChanged(getPosition());
        return true;
    }

    public boolean isFirstTouch() {
        return isFirstTouch;
    }

    private void setMiddlePosition() {
        mY = (initialPercPos / 100f) * (mBackgroundRect.bottom - mTop.getHeight()) + mTop.getHeight() + mFlecheHeight;
        drawVoletClose = false;
        mVoletDestRect.bottom = (int) mY;
        mVoletSourceRect.top = mVoletMiddle.getHeight() - (int) mY;
    }

    /**
     * Drops the references to the background, top, middle and closed bitmaps and to the listener.
     * The unknown, main-background and arrow bitmaps stay referenced.
     */
    public void clear(){
        mBackground = null;
        mTop = null;
        mVoletMiddle = null;
        mVoletClose = null;
        mListener = null;
    }

	public void setListener(RollerShutterWidgetListener listener) {
		this.mListener = listener;

	}
}
