/*
 * Adapts a positionable window device to the app: it draws the device's state image, builds its
 * control view and turns view input back into closure commands. Two position scales meet here. The
 * control view and the command labels put open at 100, while the stored closure and actions use
 * the reverse. So update(), getActionName() and getCommandLabel() each convert with 100 minus the
 * value. The label and image helpers are static and take the position or device as arguments.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableWindow;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableWindowView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;

import org.json.JSONObject;

public class CPositionableWindow extends PositionableWindow implements
		CDevice,
		CAmbianceDevice {

	public CPositionableWindow(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public Bitmap createImageToShow() {
		return createImageToShowForAction(null);
	}

	@Override
	public Bitmap createImageToShowForAction(Action action) {
		int position;
		// A null action means the image shows the device's present closure; otherwise it shows the
		// closure the action would set.
		if (action == null) {
			position = getCurrentClosurePosition();
		} else {
			position = getClosurePositionFromAction(action);
		}
		return getImageForPositionableWindow(this, position);
	}

	@Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType) {
		// A new view is built on every call and initialised from this device, the action and the
		// steer type.
		PositionableWindowView positionableWindowView = new PositionableWindowView(context);
		return positionableWindowView.initializeWithAction(this, action, steerType);
	}

	@Override
	public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
		// The device is reported as usable for every steer type, in action groups and in calendar
		// days, with no condition.
		return true;
	}

	@Override
	public boolean isInActionGroup() {
		return true;
	}

	@Override
	public boolean isInCalendarDay() {
		return true;
	}

	@Override
	public Action getCurrentAction() {
		final ArrayList<Command> commands = new ArrayList<>();
		// The command takes the closure as stored, as update() sends it.
		commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(getCurrentClosurePosition()));
		Action action = new Action(getDeviceUrl());
		action.setCommands(commands);
		return action;
	}

	@Override
	public int getWarningTextId() {
		// -1 stands for no warning text.
		return -1;
	}

	@Override
	public int getResourceColorId() {
		return LORVIVIK_ORANGE;
	}

	@Override
	public CDeviceDataSource getDeviceDataSource() {
		return new DSDefault();
	}

	@Override
	public String getActionName(Action action, boolean withUserName) {
		// The action's closure is flipped to the label scale first: closure 70 gives
		// getCommandLabel(30), which yields the set-at text with 70.
		return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(100 - getClosurePositionFromAction(action)), withUserName);
	}

	@Override
	public void update(DeviceView view) {
		// The cast assumes the view came from getControlViewForAction(); any other DeviceView type
		// throws ClassCastException.
		PositionableWindowView positionableWindowView = (PositionableWindowView) view;
		String commandLabel = getCommandLabel(positionableWindowView.getPosition());
		String label = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		// The view position is turned into a closure, so view 30 gives closure 70, while the label
		// above was built from the unconverted 30 and so reads as set at 70.
		int closurePosition = 100 - positionableWindowView.getPosition();
		setClosurePosition(closurePosition, label);
	}

	/**
	 * Takes a position on the open-at-100 scale. Exactly 100 and 0 give the open and close labels,
	 * and any other value fills ${pos} in the set-at text with 100 minus the position.
	 */
	public static String getCommandLabel(int position) {
		if (position == 100) {
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		}
		if (position == 0) {
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		} else {
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + (100 - position));
		}
	}

	/**
	 * Draws the slate image for the given position centered over the device's default image.
	 */
	public static Bitmap getImageForPositionableWindow(Device device, int position) {
		String stateResourceName;
		String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
		// -1 is replaced by 50, which then falls to the default branch.
		int state = position == -1 ? 50 : position;
		// Only 100 gets the slate_0 image; every other value, including 0 and the 50 used for -1,
		// gets slate_25.
		switch (state) {
			case 100:
				stateResourceName = "device_state_slate" + "_0";
				break;
			default:
				stateResourceName = "device_state_slate" + "_25";
				break;
		}
		int resourceId = DeviceImageHelper.getIdentifierForResourceName(resourceName);
		int imageForStateId = DeviceImageHelper.getIdentifierForResourceName(stateResourceName);
		// A lookup result of 0 is replaced by the slate_0 drawable, so a drawing is always
		// attempted.
		imageForStateId = imageForStateId == 0 ? R.drawable.device_state_slate_0 : imageForStateId;
		// The background is copied as a mutable bitmap so the Canvas below can draw on it.
		Bitmap background = DeviceImageHelper.getBitmapForResourceId(resourceId).copy(DeviceImageHelper.BITMAP_CONFIG, true);
		Bitmap imageForState = DeviceImageHelper.getBitmapForResourceId(imageForStateId);
		Canvas canvas = new Canvas(background);
		// Integer halves of the size difference center the overlay: a 200-wide background and a
		// 120-wide slate put it at x 40.
		canvas.drawBitmap(imageForState, (background.getWidth() - imageForState.getWidth()) / 2, (background.getHeight() - imageForState.getHeight()) / 2, mBitmapPaint);
		return background;
	}

	@Override
	public Action getDefaultActionForAmbiance(final CEnums.AmbianceType ambianceType, final boolean close) {
		return null;
	}
}
