/*
 * Control view for a roller shutter with turnable slats. It casts the device and shows either its
 * current closure and slat orientation or the ones stored in an action. It then sends one command
 * that carries both the chosen position and the current orientation.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableOrProgressiveOrientableRollerShutter;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Position and slat orientation of a roller shutter whose slats turn progressively.
 */
public class PositionableOrProgressiveOrientableRollerShutterView extends PositionableOrientableView {

	public PositionableOrProgressiveOrientableRollerShutterView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PositionableOrProgressiveOrientableRollerShutter shutter = (PositionableOrProgressiveOrientableRollerShutter) device;
		// With no action the device's current values are shown. Passing false keeps the position
		// shown as known rather than faded.
		initPosition(action == null ? shutter.getCurrentClosurePosition() : shutter.getClosurePositionFromAction(action),
				action == null ? shutter.getCurrentSlatesOrientation() : shutter.getSlateOrientationFromAction(action), false);
		return this;
	}

	public int getOrientationPosition() {
		return getOrientation();
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// The orientation bar's value is read when the command is built, so both values go in one
		// command.
		return DeviceCommandUtils.getClosureAndOrientationCommandForPOPORS(position, getOrientation());
	}
}
