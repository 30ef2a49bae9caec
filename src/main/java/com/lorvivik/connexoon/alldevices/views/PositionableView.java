package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.model.TouchLinearLayout;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterView;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterWidgetListener;

import java.util.ArrayList;

/**
 * Base of the control views that set one position of a device, 0 (up: open, undeployed) to 100
 * (down: closed, deployed), by dragging a RollerShutterView. A subclass shows its device's
 * position in initializeWithAction (initPosition) and says which command sets a position.
 */
public abstract class PositionableView extends RelativeLayout implements DeviceView, RollerShutterWidgetListener {

	private RollerShutterView mShutter;

	public PositionableView(Context context) {
		this(context, R.layout.device_positionable_roller_shutter_view);
	}

	/**
	 * @param layout a layout holding the views of device_positionable_roller_shutter_view
	 */
	protected PositionableView(Context context, int layout) {
		super(context);
		// The layout is attached to this view, so the findViewById calls below find its children.
		LayoutInflater.from(context).inflate(layout, this, true);
		mShutter = (RollerShutterView) findViewById(R.id.shutter);
		// The info view is hidden for every positionable device.
		findViewById(R.id.info).setVisibility(View.GONE);
	}

	/**
	 * @param position 0..100, -1 when unknown
	 * @param unknown  true to show the position faded until the first touch (a device that only
	 *                 knows where it was last sent)
	 */
	protected void initPosition(int position, boolean unknown) {
		// This view is passed as the listener, so onPositionChanged reports each drag.
		mShutter.initPosition(position, this, unknown);
	}

	/**
	 * @return the command that sends the device to this position
	 */
	protected abstract Command getCommandForPosition(int position);

	/**
	 * @return the position chosen, 0..100
	 */
	public int getPosition() {
		return mShutter.getPosition();
	}

	/**
	 * @return true once the user has changed something
	 */
	protected boolean isTouched() {
		return mShutter.isFirstTouch();
	}

	@Override
	public ArrayList<Command> getCommand() {
		// nothing chosen until the first touch
		if (!isTouched()) {
			// Null, not an empty list: callers must check for it.
			return null;
		}
		ArrayList<Command> commands = new ArrayList<>(1);
		commands.add(getCommandForPosition(getPosition()));
		return commands;
	}

	@Override
	public String getLabelActionGroup() {
		// 100 shows "close" and 0 shows "open". Any other value, for example 40, fills ${pos} in
		// the "set at" text.
		if (getPosition() == 100)
			return getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		if (getPosition() == 0)
			return getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		return getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + getPosition());
	}

	@Override
	public void onPositionChanged(int newPosition) {
		// The parent must be a TouchLinearLayout, or this cast throws.
		DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
	}

	@Override
	public void clear() {
		mShutter.clear();
	}

	@Override
	public void consumeFirstTouch(boolean consume) {
	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener listener) {
	}
}
