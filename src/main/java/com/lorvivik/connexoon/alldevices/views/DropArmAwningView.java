/*
 * Draws an awning whose lower edge the user drags vertically and turns that height into a 0–100
 * deployment percentage. The arrow-tip height mY and the percentage mPosition are kept in step:
 * setPosition maps a percentage to mY, getPosition maps mY back, and update rebuilds the arrow and
 * sheet paths from mY. onMeasure calls initRect, which sizes the rectangles and, while isInit is
 * true, re-applies the stored percentage, so a position set by initializeWithAction before layout
 * takes effect once the size is known. The first touch clears isInit, after which getCommand emits
 * a deployment command; clear sets it back.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.DropArmAwning;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.alldevices.CDropArmAwning;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class DropArmAwningView extends View implements DeviceView {

    private RectF mRectBackground;
    private RectF mRectOval;
    private Path mPathArrow;
    private Path mPathSheet;

    private Paint mPaintBackground;
    private Paint mPaintAwning;
    private Paint mPaintArrow;
    private Paint mPaintLine;
    private Paint mPaintOvalLine;

    private float density = 1.f;
    private float mPadding;
    private float mPaddingArrow;
    private float mSizeArrow;
    private float mY = 0;
    private int mPosition = 0;
    /**
     * End point of the line drawn from the oval's centre, kept at the sheet's lower-left corner by
     * updateSheet.
     */
    float mLineOvalPoints[] = new float[2];
    /**
     * While true, initRect re-derives mY from mPosition and getCommand returns an empty list.
     */
    private boolean isInit = true;

    private boolean mColorOrange = true;


    public DropArmAwningView(Context context) {
        super(context);
        init(context, null);
    }

    public DropArmAwningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DropArmAwningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        // Fixes the view at 245 by 230 dp converted to pixels with the screen density, for a
        // parent LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams((int) (245 * density), (int) (230 * density)));

        mRectBackground = new RectF();
        mRectOval = new RectF();
        mPathArrow = new Path();
        mPathSheet = new Path();

        mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintAwning = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintArrow = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOvalLine = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Runs after the paints are created, because it sets their colours.
        setOrangeMode(false);
        mPaintLine.setStrokeWidth(2 * density);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintOvalLine.setStrokeWidth(2 * density);
        mPaintOvalLine.setStyle(Paint.Style.STROKE);
        mPaintArrow.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintAwning.setStyle(Paint.Style.FILL_AND_STROKE);

        mPadding = 5 * density;
        mSizeArrow = 40 * density;
        mPaddingArrow = 5 * density;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        initRect(width, height);
    }

    public DropArmAwningView setOrangeMode(Boolean b) {
        mColorOrange = b;

        // The default palette is always applied first and then fully overridden in orange mode, so
        // a later call with false restores the defaults.
        mPaintBackground.setColor(Color.parseColor("#4D95DE5B"));
        mPaintAwning.setColor(Color.parseColor("#BAE671"));
        mPaintArrow.setColor(Color.parseColor("#7BBA28"));
        mPaintLine.setColor(Color.parseColor("#50B932"));
        mPaintOvalLine.setColor(Color.parseColor("#BAE671"));

        if (mColorOrange) {
            mPaintBackground.setColor(Color.parseColor("#FFF0DE"));
            mPaintAwning.setColor(Color.parseColor("#FFDEAE"));
            mPaintArrow.setColor(Color.parseColor("#FF9A01"));
            mPaintLine.setColor(Color.parseColor("#FF9A01"));
            mPaintOvalLine.setColor(Color.parseColor("#FFDEAE"));

        }
        return this;
    }

    private void initRect(int width, int height) {
        mRectBackground.left = mPadding;
        mRectBackground.top = 0;
        // Keeping the background at 6/7 of the width leaves room for updateSheet's sideways shift:
        // at 100% the shift is right/6, and 6/7 × 7/6 brings the sheet exactly to the full width,
        // for example 210 + 35 = 245 px at density 1.
        mRectBackground.right = (width * 6) / 7;
        mRectBackground.bottom = height;

        mRectOval.left = 0;
        // The oval hangs at the left edge two thirds of the way down and is 15 dp tall.
        mRectOval.top = (mRectBackground.height() * 2.f) / 3.f;
        mRectOval.right = 2.f * mPadding;
        mRectOval.bottom = (mRectBackground.height() * 2.f) / 3.f + 15 * density;

        if (isInit) {
            // Before the first measure the background height is 0, so any earlier setPosition
            // produced a meaningless mY; recomputing here fixes it.
            setPosition(mPosition);
            update(mY);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(mRectBackground, mPaintBackground);
        canvas.drawPath(mPathSheet, mPaintAwning);

        canvas.drawLine(mRectBackground.centerX(), mPaddingArrow / 2.f, mRectBackground.centerX(), mRectBackground.height() - mSizeArrow / 2.f - mPadding, mPaintLine);
        canvas.drawPath(mPathArrow, mPaintArrow);

        canvas.drawOval(mRectOval, mPaintAwning);
        canvas.drawLine(mRectOval.centerX(), mRectOval.centerY(), mLineOvalPoints[0], mLineOvalPoints[1], mPaintOvalLine);
    }

    private void update(float y) {
        updateArrow(y);
        updateSheet(y);
    }

    private void updateArrow(float y) {
        float x = mRectBackground.centerX();

        mPathArrow.reset();
        mPathArrow.moveTo(x - mSizeArrow / 2.f, y);
        mPathArrow.lineTo(x + mSizeArrow / 2.f, y);
        mPathArrow.lineTo(x, y + mSizeArrow / 2.f);
        mPathArrow.close();
    }

    private void updateSheet(float y) {
        // Shifts the sheet's bottom edge right in proportion to the position. With right = 210 and
        // position 50: 210/6 = 35, and 35/100 × 50 = 17.5 px.
        float x = (mRectBackground.right / 6.f) / 100 * getPosition();

        mPathSheet.reset();
        mPathSheet.moveTo(mRectBackground.left, mRectBackground.top);
        mPathSheet.lineTo(mRectBackground.right, mRectBackground.top);
        // The bottom edge sits mPadding above the arrow's top so the arrow stays visible below the
        // sheet.
        mPathSheet.lineTo(mRectBackground.right + x, y - mPadding);
        mPathSheet.lineTo(mRectBackground.left + x, y - mPadding);
        mPathSheet.close();

        mLineOvalPoints[0] = mRectBackground.left + x;
        mLineOvalPoints[1] = y - mPadding;
    }


    public void setPosition(int from0To100) {
        mPosition = from0To100;

        // Maps 0–100 onto the range from mPadding to height − arrow/2. With height 230, arrow 40
        // and padding 5 at 50%: 5 + (230 − 20 − 5)/100 × 50 = 107.5.
        mY = mPadding + (mRectBackground.height() - mSizeArrow / 2.f - mPadding) / 100 * mPosition;

    }

    public int getPosition() {
        float realHeight = mRectBackground.height() - mSizeArrow / 2.f;
        // Inverts setPosition. With mY 107.5: (107.5 − 5)/(210 − 5) × 100 = 50. The int cast
        // truncates, so a round trip can lose a fraction.
        return (int) (((mY - mPadding) / (realHeight - mPadding)) * 100.f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isInit) {
            isInit = false;
        }

        mY = event.getY();
        // Clamps the arrow so its tip stays between the top padding and the bottom. These limits
        // map to positions 0 and 100 in getPosition.
        if (mY < mPadding) mY = mPadding;
        else if (mY + mSizeArrow / 2.f > mRectBackground.height()) mY = mRectBackground.height() - mSizeArrow / 2.f;

        update(mY);
        mPosition = getPosition();
        invalidate();
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());

        // Returning true for every event keeps move events coming, so dragging updates
        // continuously.
        return true;
    }

    @Override
    public View initializeWithAction(Device device, Action stateAction, SteerType steerType) {
        DropArmAwning steer = ((DropArmAwning) device);
        if (stateAction == null) {
            mPosition = steer.getCurrentClosurePosition();
        } else {
            mPosition = steer.getClosurePositionFromAction(stateAction);
        }
        // Unknown position falls back to the middle
        if (mPosition == -1) {
            mPosition = 50;
        }
        setPosition(mPosition);
        return this;
    }

    @Override
    public void consumeFirstTouch(boolean consume) {
        // NOP
    }

    @Override
    public void clear() {
        isInit = true;
    }

    @Override
    public String getLabelActionGroup() {
        return CDropArmAwning.getCommandLabel(getPosition());
    }

    @Override
    public ArrayList<Command> getCommand() {
        // Returns an empty list, not null, when the user has not touched the awning since the last
        // clear.
        if (isInit) return new ArrayList<>(0);

        ArrayList<Command> commands = new ArrayList<>(1);
        commands.add(DeviceCommandUtils.getCommandForDeployement(getPosition()));
        return commands;
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        //NOP
    }

}
