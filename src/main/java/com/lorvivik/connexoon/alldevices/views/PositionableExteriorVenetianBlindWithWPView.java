/*
 * Edits an exterior venetian blind with wind protection. The closure and slat orientation are
 * loaded from the device or from a saved action. Each command sends both values through
 * setClosureAndOrientation.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlindWithWP;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Position and slat orientation of an exterior venetian blind with wind protection;
 * getAnglePercent is 100 - the orientation.
 */
public class PositionableExteriorVenetianBlindWithWPView extends PositionableOrientableView {

	public PositionableExteriorVenetianBlindWithWPView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PositionableExteriorVenetianBlindWithWP blind = (PositionableExteriorVenetianBlindWithWP) device;
		initPosition(action == null ? blind.getCurrentClosurePosition() : blind.getClosurePositionFromAction(action),
				action == null ? blind.getCurrentSlatesOrientation() : blind.getSlatesOrientationFromAction(action), false);
		return this;
	}

	public int getPositionPercentRight() {
		return getPosition();
	}

	public int getAnglePercent() {
		// Reverses the orientation, so 25 becomes 75, whereas
		// PositionableOrOrientableRollerShutterView returns it unchanged.
		return 100 - getOrientation();
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// The position argument is the closure, and the orientation is read from the view when the
		// command is built.
		return DeviceCommandUtils.getNamedCommand("setClosureAndOrientation", position, getOrientation());
	}
}
