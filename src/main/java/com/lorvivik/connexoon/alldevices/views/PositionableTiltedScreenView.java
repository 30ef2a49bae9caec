/*
 * A touch-driven view that draws a tilted screen blind and maps the vertical pixel position of its
 * lower edge, mY, to a closure percentage. initializeWithAction stores the starting percentage,
 * and each measure pass derives mY and the offset x from it until the first touch clears
 * mInitialPosition. Touches clamp mY between header plus arrow and background plus arrow. Bitmaps
 * are drawn at their natural size: the background is shifted by a left margin and the header is
 * right-aligned to the view width. Percentages are mapped against the view height, while the
 * bottom clamp uses the background height.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableTiltedScreen;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class PositionableTiltedScreenView extends View implements DeviceView {
    private final float ANGLE = 10.1f;
    // tangent of ANGLE (in radians)
    private double tangente = Math.tan(0.17627826110933);
    /**
     * Arrow band height in pixels, rounded up from FLECHE_HEIGHT_DP times the density.
     */
    private float mFlecheHeight;
    private Bitmap mBackground;
    private Bitmap mTop;
    private Bitmap mVoletMiddle;
    private Paint mBitmapPaint;
    private float mY = 0;
    /**
     * X offset of the background, rounded up from MARGIN_LEFT_DP times the density.
     */
    private float mMarginLeft;
    /**
     * True until the first touch. While it is true, each measure pass re-derives mY and
     * getPosition returns initialPercPos when that is above 0.
     */
    private boolean mInitialPosition = true;

    int x;

    private static final String TAG = PositionableTiltedScreenView.class.getName();

    /**
     * Multiplier on the top limit for the snap in updatePosition. At 0.00 the snap point is
     * exactly the limit.
     */
    private static final float END_BEGING_TOLERANCE = 0.00f;

    private static final int FLECHE_HEIGHT_DP = 26;
    private static final int MARGIN_LEFT_DP = 7;
    private static final int HEIGHT_DP = 256;
    private static final int WIDHT_DP = 249;
    private static final boolean TOUCH_SENSITIVE = true;

    int initialPercPos = 0;

    SteerType mSteerType = SteerType.SteerTypeExecution;

    public PositionableTiltedScreenView(Context context) {
        super(context);
        init();
    }

    public PositionableTiltedScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PositionableTiltedScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Requests 249 x 256 dp in pixels, so density 2 gives 498 x 512.
        this.setLayoutParams(new LinearLayout.LayoutParams((int) (WIDHT_DP * this.getResources().getDisplayMetrics().density), (int) (HEIGHT_DP * this.getResources().getDisplayMetrics().density)));
        mTop = DeviceImageHelper.getBitmap(R.drawable.view_positionabletiltedscreen_header);
        mBackground = DeviceImageHelper.getBitmap(R.drawable.view_positionabletiltedscreen_background);
        mVoletMiddle = DeviceImageHelper.getBitmap(R.drawable.view_positionabletiltedscreen_screen);
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBackground, mMarginLeft, 0, mBitmapPaint);
        // The top is mY minus the screen bitmap's height, so its bottom lies on the edge under the
        // header drawn next.
        canvas.drawBitmap(mVoletMiddle, x, mY - mVoletMiddle.getHeight(), mBitmapPaint);
        canvas.drawBitmap(mTop, this.getWidth() - mTop.getWidth(), 0, mBitmapPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initRect(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    private void initRect(int width, int height) {
        Log.i(TAG, "iniRect");
        mFlecheHeight = (float) Math.ceil((FLECHE_HEIGHT_DP * this.getResources().getDisplayMetrics().density));
        mMarginLeft = (float) Math.ceil((MARGIN_LEFT_DP * this.getResources().getDisplayMetrics().density));
        Log.i(TAG, "initialPercPos " + initialPercPos);

        // A closure of 0 starts the edge at the top limit just under the header and arrow. A
        // dragged edge is kept through later measure passes.
        if (!mInitialPosition) {
            // keep the dragged edge
        } else if (initialPercPos == 0) {
            // A closure of 0 sits on the top limit.
            mY = mTop.getHeight() + mFlecheHeight;
        } else {


            // Here the range is the measure-spec height minus the header. Height 512, header 100
            // and 50% give 0.5 * 412 + 100 = 306.
            mY = ((float) initialPercPos / 100.0f) * ((height) - (mTop.getHeight())) + (mTop.getHeight());
        }
        // Same tilt offset formula as updatePosition, so a measured edge and a dragged edge at
        // equal mY line up.
        x = (int) (tangente * (mBackground.getHeight() - mY + (mTop.getHeight())));
        Log.i(TAG, "mY " + mY);
        Log.i(TAG, "x " + x);

    }


    @Override
    public View initializeWithAction(Device device, Action action, SteerType steerType) {
        // mY is not reset here. Whether the next measure pass re-derives it depends only on
        // mInitialPosition.
        mSteerType = steerType;
        PositionableTiltedScreen mDeviceTiltRS = (PositionableTiltedScreen) device;
        if (action == null) {
            initialPercPos = mDeviceTiltRS.getCurrentClosurePosition();
        } else {

            initialPercPos = mDeviceTiltRS.getClosurePositionFromAction(action);
        }
        return this;
    }

    private void updatePosition() {

        // On empeche de depasser le haut (mTop)
        if (mY <= (1f + END_BEGING_TOLERANCE) * (mFlecheHeight + mTop.getHeight())) {
            // The arrow height is truncated to int. An arrow of 52 and a header of 100 give 152.
            mY = (int) mFlecheHeight + (mTop.getHeight());
        } else if (mY >= (mBackground.getHeight() + (int) mFlecheHeight)) {

            // The bottom limit is the background height plus the arrow, independent of the view
            // height that getPosition divides by.
            mY = (mBackground.getHeight() + (int) mFlecheHeight);
        }

        x = (int) (Math.tan(0.17627825445142728) * (mBackground.getHeight() - mY + (mFlecheHeight)));
        // The value that stays in x is the same formula initRect uses.
        x = (int) (tangente * (mBackground.getHeight() - mY + (mTop.getHeight())));
    }

    public int getPosition() {
        // Untouched, the view reads back the closure it was given, not one truncated through pixels.
        if (mInitialPosition && initialPercPos > 0) {
            return initialPercPos;
        }
        if (mY <= (mFlecheHeight + mTop.getHeight())) {
            return 0;
        } else {
            // Divides by the laid-out height. With view 512 and header 100, mY 306 gives 206 * 100
            // / 412 = 50. If the background plus arrow is shorter than the view, 100 cannot be
            // reached by dragging.
            return (int) (((mY - mTop.getHeight()) * 100) / (getHeight() - mTop.getHeight()));
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Any action type moves the edge, and clearing the flag stops measure passes from moving
        // it back.
        mY = event.getY();
        mInitialPosition = false;
        updatePosition();
        invalidate();
        // The parent must be a TouchLinearLayout, or this cast throws ClassCastException.
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
        return true;
    }


    @Override
    public ArrayList<Command> getCommand() {
        ArrayList<Command> list = new ArrayList<>();
        list.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(getPosition()));
        return list;

    }

    @Override
    public String getLabelActionGroup() {
        // The labels follow the same 100 / 0 / ${pos} choice as the roller shutter view.
        if (getPosition() == 100) {
            return getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        } else if (getPosition() == 0) {
            return getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
        } else
            return getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + getPosition());
    }

    @Override
    public void clear() {
        // Later drawing or measuring would dereference these nulls and throw NullPointerException.
        mBackground = null;
        mTop = null;
        mVoletMiddle = null;
    }

    @Override
    public void consumeFirstTouch(boolean consume) {

    }


    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {

    }
}
