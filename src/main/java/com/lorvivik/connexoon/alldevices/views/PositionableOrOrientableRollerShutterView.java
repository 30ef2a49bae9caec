/*
 * Edits an orientable roller shutter. Closure and slat orientation are loaded together from the
 * device or from an action. Each command goes through the closure-or-orientation builder with both
 * values.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableOrOrientableRollerShutter;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Position, or slat orientation, of an orientable roller shutter; getAnglePercent is the
 * orientation itself (100: slats closed).
 */
public class PositionableOrOrientableRollerShutterView extends PositionableOrientableView {

	public PositionableOrOrientableRollerShutterView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PositionableOrOrientableRollerShutter shutter = (PositionableOrOrientableRollerShutter) device;
		initPosition(action == null ? shutter.getCurrentClosurePosition() : shutter.getClosurePositionFromAction(action),
				action == null ? shutter.getCurrentSlatesOrientation() : shutter.getSlatesOrientationFromAction(action), false);
		return this;
	}

	public int getPositionPercentRight() {
		return getPosition();
	}

	public int getAnglePercent() {
		// Unlike the venetian blind views, there is no 100 minus orientation, so 30 stays 30.
		return getOrientation();
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// The position is the closure, and the orientation is read from the view when the command
		// is built.
		return DeviceCommandUtils.getCommandForClosureOrOrientation(position, getOrientation());
	}
}
