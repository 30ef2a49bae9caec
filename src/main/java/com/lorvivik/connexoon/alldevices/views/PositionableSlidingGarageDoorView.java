/*
 * Draws a sliding garage door that the user drags sideways, mapping the horizontal coordinate mX
 * to a 0 to 100 closure percentage. initializeWithAction only stores the start percentage. It
 * takes effect in onMeasure, which builds every drawing rectangle and converts that percentage to
 * mX, so initialisation must come before measuring. Touches move mX through updatePosition, which
 * clamps it and chooses between the partial opened image and the full closed image for onDraw.
 * getPosition reverses the mapping for getCommand and getLabelActionGroup.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CPositionableSlidingGarageDoor;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class PositionableSlidingGarageDoorView extends View implements DeviceView {

	public static String TAG = PositionableSlidingGarageDoorView.class.getName();

	/**
	 * Drawn partially: its right-hand mX pixels are copied into the area from the left edge up to
	 * mX.
	 */
	private Bitmap mVoletMiddle;
	/**
	 * Drawn over the whole view, and only once the door counts as fully closed.
	 */
	private Bitmap mVoletClose;
	private Paint mBitmapPaint;
	private Paint mBackgroundPaint;
	private Rect mBackgroundRect, mVoletDestRect, mVoletSourceRect,
			mVoletCloseRect, mFullRect;

	private static final boolean TOUCH_SENSITIVE = true;
	private final int HEIGHT_DP = 134;
	private final int WIDHT_DP = 230;
	/**
	 * A margin in dp, converted to pixels in mTolerence. mX never goes below it, so the left
	 * margin maps to 0 percent.
	 */
	private int TOLERENCE = 20;
	private float mTolerence = 0;

	private boolean drawVoletClose = false;
	/**
	 * Percentage saved by initializeWithAction; it is read only when initRect runs during
	 * measurement.
	 */
	private int initialPercPos;

	private String BACKGROUND_COLOR = "#FFE5E3";
	/**
	 * Horizontal pixel position of the door edge; it is the only state getPosition reads.
	 */
	private float mX = 0;

    SteerType mSteerType = SteerType.SteerTypeExecution;

	private void init() {
		// Fixes the size at 230 by 134 dp. With density 2, for example, that is 460 by 268 pixels.
		setLayoutParams(new LinearLayout.LayoutParams((int) (getResources().getDisplayMetrics().density * WIDHT_DP),
				(int) (getResources().getDisplayMetrics().density * HEIGHT_DP)));

		mVoletMiddle = DeviceImageHelper.getBitmapForResourceId(R.drawable.slid_garage_opened);
		mVoletClose = DeviceImageHelper.getBitmapForResourceId(R.drawable.slid_garage_closed);
		mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(Color.parseColor(BACKGROUND_COLOR));
		mTolerence = getResources().getDisplayMetrics().density * TOLERENCE;
	}

	public PositionableSlidingGarageDoorView(Context context) {
		super(context);
		init();
	}

	public PositionableSlidingGarageDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PositionableSlidingGarageDoorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		initRect(width, height);
	}

	private void initRect(int width, int height) {
		mFullRect = new Rect(0, 0, width, height);
		// The track ends one tolerance before the right edge. With a 460 pixel width and a 40
		// pixel tolerance, right is 420.
		mBackgroundRect = new Rect(0, 0, width - (int) (mTolerence), height);
		// These rectangles are built from the old mX; the two lines at the end of this method
		// correct their moving edges.
		mVoletDestRect = new Rect(0, 0, (int) (mX), height);
		mVoletSourceRect = new Rect(mVoletMiddle.getWidth() - (int) mX, 0,
				mVoletMiddle.getWidth(), mVoletMiddle.getHeight());
		mVoletCloseRect = new Rect(0, 0, mVoletClose.getWidth(),
				mVoletClose.getHeight());

		// With right 420 and tolerance 40: 100 gives mX 460 and the closed image, 0 gives mX 40,
		// and 50 gives 210 + 40 = 250.
		if (initialPercPos == 100) {
			mX = mBackgroundRect.right + mTolerence;
			drawVoletClose = true;
		} else if (initialPercPos == 0) {
			drawVoletClose = false;
			mX = mTolerence;
		} else {
			drawVoletClose = false;
			mX = (int) ((initialPercPos / 100f) * mBackgroundRect.right)
					+ mTolerence;
		}
		mVoletDestRect.right = (int) mX;
		// The source left edge is shifted by the same mX as the destination right edge, so source
		// and destination stay the same width.
		mVoletSourceRect.left = mVoletClose.getWidth() - (int) mX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// background
		canvas.drawRect(mBackgroundRect, mBackgroundPaint);

		if (drawVoletClose) {
			canvas.drawBitmap(mVoletClose, mVoletCloseRect, mFullRect,
					mBitmapPaint);
		} else {
			canvas.drawBitmap(mVoletMiddle, mVoletSourceRect, mVoletDestRect,
					mBitmapPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// Every touch event, including down and move, jumps the door edge straight to the finger's
		// x.
		mX = event.getX();
		updatePosition();
		invalidate();

        // The parent must be a TouchLinearLayout, otherwise this cast throws ClassCastException.
        DeviceHelper.setTouchNotify((TouchLinearLayout) this.getParent());
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType mSteerType) {
        this.mSteerType = mSteerType;
        CPositionableSlidingGarageDoor dev = (CPositionableSlidingGarageDoor) device;
		int initialPosition;
		if (action == null){
            initialPosition = dev.getCurrentClosurePosition();
		}else {
            initialPosition = dev.getClosurePositionFromAction(action);
		}

		this.initialPercPos = initialPosition;

		return this;
	}

	private void updatePosition() {
		// With right 420 and tolerance 40, any x from 440 up snaps to 460 and the closed image,
		// and any x up to 40 clamps to 40.
		if (mX >= (mBackgroundRect.right + (mTolerence / 2f))) {
			drawVoletClose = true;
			mX = mBackgroundRect.right + mTolerence;
		} else if (mX <= (mTolerence)) {
			mX = mTolerence;
		}
		// Clears the closed flag for every position short of the snap point, including positions
		// reached after an earlier snap.
		if (mX < (mBackgroundRect.right + (mTolerence / 2f))) {
			drawVoletClose = false;
		}
		mVoletDestRect.right = (int) mX;
		mVoletSourceRect.left = mVoletClose.getWidth() - (int) mX;
	}

	public int getPosition() {
		// Inverse of the mapping in initRect, truncated. An x of 240 with tolerance 40 and right
		// 420 gives 200 / 420 * 100 = 47. mBackgroundRect only exists after measurement, so
		// calling this before onMeasure fails.
		int position = (int) (((mX - mTolerence) / mBackgroundRect.right) * 100);
        return position;
	}
	@Override
	public ArrayList<Command> getCommand() {
        ArrayList<Command> commands = new ArrayList<Command>();
        Command cmd = DeviceCommandUtils.getCommandForClosureOrOpenClose(getPosition());
        // The command is added only when DeviceCommandUtils returns one, so the list may be empty.
        if(cmd != null)
            commands.add(cmd);

        return commands;
	}
	@Override
	public String getLabelActionGroup() {
		// getPosition is computed again for each check; 100 and 0 get the close and open labels,
		// and any other value is put into the set-at text.
		if (getPosition() == 100)
			return getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		else if (getPosition() == 0)
			return getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		else
			return getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + getPosition());
	}
	@Override
	public void clear() {
		// Nulls both bitmaps, so the view must not be measured or touched afterwards, because
		// initRect and updatePosition read their widths.
		mVoletClose = mVoletMiddle = null;
	}

    @Override
    public void consumeFirstTouch(boolean consume) {
        //Unusued implementation
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        //Implémentation non utilise
    }
}
