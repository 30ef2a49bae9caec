/*
 * A touch-driven view that draws a tilted roller shutter and maps the vertical pixel position of
 * its lower edge, mY, to a closure percentage from 0 to 100. initializeWithAction stores a
 * starting percentage and resets mY, and the next measure pass turns that percentage into mY and a
 * horizontal offset x. Touches move mY, clamp it between the top limit (header plus arrow) and the
 * bottom limit (background plus arrow), and recompute x. onDraw paints the background, then the
 * shutter with its bottom on mY, then the header over it. getPosition converts mY back to a
 * percentage, and the command and label are built from that.
 */
package com.lorvivik.connexoon.alldevices.views;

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

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableTiltedRollerShutter;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.connexoon.utils.ImageCacheHelper;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class PositionableTiltedRollerShutterView extends View implements DeviceView {

    private final float ANGLE = 10.1f;
    // tangent of ANGLE (in radians)
    private double tangente = Math.tan(0.17627826110933);
    /**
     * Pixel height of the arrow band: FLECHE_HEIGHT_DP times the density, rounded up. It is added
     * to the header height for the top limit and to the background height for the bottom limit.
     */
    private int mFlecheHeight;
    private Bitmap mBackground;
    private Bitmap mTop;
    private Bitmap mVoletMiddle;
    private Bitmap mVoletClose;
    private Paint mBitmapPaint;
    private Rect mBackgroundRect;
    private Rect mTopRect;
    private Rect mVoletDestRect;
    /**
     * Y in view pixels of the shutter's lower edge. A value of 0 tells initRect that no edge has
     * been placed yet.
     */
    private float mY = 0;
    /**
     * Horizontal draw offset of the shutter, tangente times (background height - mY + header
     * height). It shrinks as the edge moves down, so the shutter follows the tilt.
     */
    int x;
    private static final String TAG = PositionableTiltedRollerShutterView.class.getName();


    /**
     * Edges within the last 4% of the bottom limit snap to it, so 100 can be reached by finger. A
     * limit of 632 snaps at 606.72 and above.
     */
    private static final float TOLERANCE = 0.04f;
    private static final int FLECHE_HEIGHT_DP = 32;
    private static final int HEIGHT_DP = 263;
    private static final int WIDHT_DP = 232;
    private static final boolean TOUCH_SENSITIVE = true;

    /**
     * Closure percentage taken from the device or an action. getPosition returns it while the view
     * is untouched and it is above 0.
     */
    int initialPercPos = 0;
    private boolean mTouched = false;

    SteerType mSteerType = SteerType.SteerTypeExecution;

    public PositionableTiltedRollerShutterView(Context context) {
        super(context);
        init();
    }

    public PositionableTiltedRollerShutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PositionableTiltedRollerShutterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Requests 232 x 263 dp converted to pixels, so density 2 gives 464 x 526. The position
        // limits come from the bitmap sizes, not from this size.
        this.setLayoutParams(new LinearLayout.LayoutParams((int) (WIDHT_DP * this.getResources().getDisplayMetrics().density), (int) (HEIGHT_DP * this.getResources().getDisplayMetrics().density)));
        mTop = ImageCacheHelper.getBitmap(R.drawable.view_positionabletiltedrollershutter_header);
        mBackground = ImageCacheHelper.getBitmap(R.drawable.view_positionabletiltedrollershutter_background);
        mVoletMiddle = ImageCacheHelper.getBitmap(R.drawable.view_positionabletiltedrollershutter_volet);
        mVoletClose = ImageCacheHelper.getBitmap(R.drawable.view_positionabletiltedrollershutter_volet_closed);
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is scaled into mBackgroundRect, which is its own pixel size at the
        // origin.
        canvas.drawBitmap(mBackground, null, mBackgroundRect, mBitmapPaint);

        Bitmap v = mVoletMiddle;
        if (this.getPosition() == 100) {
            // on est fermé
            v = mVoletClose;
        }
        // Both shutter bitmaps are offset by mVoletMiddle's height, which puts the bottom on mY.
        // The header drawn next covers the part above the top limit.
        canvas.drawBitmap(v, x, mY - mVoletMiddle.getHeight(), mBitmapPaint);

        canvas.drawBitmap(mTop, null, mTopRect, mBitmapPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rects are recomputed on every measure pass, using the size from the measure spec
        // rather than the final size; the edge position is set only once.
        initRect(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    private void initRect(int width, int height) {
        Log.i(TAG, "iniRect");
        // Recomputed on each measure pass. Because the arrow height appears in both limits, it
        // must be set before mY is derived.
        mFlecheHeight = (int) Math.ceil((FLECHE_HEIGHT_DP * this.getResources().getDisplayMetrics().density));
        if (mY > 0) {
            // keep the current edge position
        } else if (initialPercPos == 0) {
            // A closure of 0 sits exactly on the top limit.
            mY = mTop.getHeight() + mFlecheHeight;
        } else {
            // Other percentages are spread over the area from the header to the bottom limit,
            // e.g. 50% with limit 600 and header 100 gives mY = 0.5 * 500 + 100 = 350.
            mY = ((float) initialPercPos / 100.0f) * ((mBackground.getHeight() + mFlecheHeight) - (mTop.getHeight())) + (mTop.getHeight());
        }
        // Example: background 600, header 100 and mY 350 give x = tangente * 350, truncated.
        x = (int) (tangente * (mBackground.getHeight() - mY + (mTop.getHeight())));

        mBackgroundRect = new Rect(0, 0, mBackground.getWidth(), mBackground.getHeight());
        // The header is right-aligned to the measured width.
        mTopRect = new Rect(width - mTop.getWidth(), 0, width, mTop.getHeight());

        // updatePosition keeps the bottom and left of this rect in step with mY and x.
        mVoletDestRect = new Rect(0, 0, width, (int) mY);
    }


    @Override
    public View initializeWithAction(Device device, Action action, SteerType steerType) {
        mSteerType = steerType;
        // Clearing mY makes the next initRect derive the edge from the new percentage instead of
        // keeping the old one.
        mY = 0;
        PositionableTiltedRollerShutter mDeviceTiltRS = (PositionableTiltedRollerShutter) device;
        if (action == null) {
            initialPercPos = mDeviceTiltRS.getCurrentClosurePosition();
        } else {
            initialPercPos = mDeviceTiltRS.getClosurePositionFromAction(action);
        }
        return this;
    }

    private void updatePosition() {


        // On empeche de depasser le haut (mTop)
        if (mY <= (mFlecheHeight + mTop.getHeight())) {
            mY = (float) (mFlecheHeight + (mTop.getHeight()));
        } else if (mY >= (1f - TOLERANCE) * (float) (mBackground.getHeight() + mFlecheHeight)) {

            mY = (mBackground.getHeight() + mFlecheHeight);
        }

        // tangente = opp /adj
        x = (int) ((Math.tan(0.17627826110933) * (mBackground.getHeight() - mY + (mFlecheHeight))));
        // The value that stays in x uses the same formula as initRect, so a measured edge and a
        // dragged edge at the same mY get the same offset.
        x = (int) (tangente * (mBackground.getHeight() - mY + (mTop.getHeight())));
        mVoletDestRect.bottom = (int) mY;
        mVoletDestRect.left = x;
    }

    public int getPosition() {
        // Untouched, the view reads back the closure it was given, not one truncated through pixels.
        if (!mTouched && initialPercPos > 0) {
            return initialPercPos;
        }
        if (mY <= (mFlecheHeight + mTop.getHeight())) {
            return 0;
        } else {
            // Inverse of the mapping in initRect. With background 600, arrow 32 and header 100 the
            // range is 532, so mY 366 gives 266 * 100 / 532 = 50 and the bottom limit 632 gives
            // 100. Integer truncation can lower the result by one.
            return (int) (((mY - mTop.getHeight()) * 100) / (((mBackground.getHeight() + mFlecheHeight)) - mTop.getHeight()));
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Every action type, including down, move and up, moves the edge to the finger's y in view
        // coordinates.
        mY = event.getY();
        mTouched = true;
        updatePosition();
        invalidate();
        // The parent must be a TouchLinearLayout, or this cast throws ClassCastException.
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
        // Returning true keeps the rest of the gesture coming to this view.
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
        // Exact 100 and 0 get the close and open labels. Any other value fills ${pos} in the
        // set-at template.
        if (getPosition() == 100) {
            return getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        } else if (getPosition() == 0) {
            return getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
        } else
            return getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + getPosition());
    }

    @Override
    public void clear() {
        // After this, onDraw and initRect would throw NullPointerException on these fields, so the
        // view must not be measured or drawn again.
        mBackground = null;
        mTop = null;
        mVoletMiddle = null;
        mVoletClose = null;
    }

    @Override
    public void consumeFirstTouch(boolean consume) {

    }


    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {

    }
}
