package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlind;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlindUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Position and slat orientation of an exterior venetian blind (and of the blind "Uno", which only
 * knows the position it was last sent to: shown faded until touched). As in
 * PositionableVenetianBlindView, getAnglePercent is the view's angle, 100 - the orientation.
 */
public class PositionableExteriorVenetianBlindView extends PositionableOrientableView {

	public PositionableExteriorVenetianBlindView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		if (device instanceof PositionableExteriorVenetianBlindUno) {
			PositionableExteriorVenetianBlindUno uno = (PositionableExteriorVenetianBlindUno) device;
			if (action == null) {
				// Without an action the Uno's orientation is unknown, so 0 is shown and the whole
				// view is faded.
				initPosition(uno.getTargetClosureState(), 0, true);
			} else {
				// An action carries both the closure and the orientation, so nothing is faded.
				initPosition(uno.getClosurePositionFromAction(action), uno.getSlatesOrientationFromAction(action), false);
			}
		} else {
			PositionableExteriorVenetianBlind blind = (PositionableExteriorVenetianBlind) device;
			initPosition(action == null ? blind.getCurrentClosurePosition() : blind.getClosurePositionFromAction(action),
					action == null ? blind.getCurrentSlatesOrientation() : blind.getSlatesOrientationFromAction(action), false);
		}
		return this;
	}

	public int getPositionPercentRight() {
		return getPosition();
	}

	public int getAnglePercent() {
		// The view's angle is the orientation inverted, e.g. orientation 30 gives 70.
		return 100 - getOrientation();
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// The position and the current orientation go in one command, so moving either one sends
		// both.
		return DeviceCommandUtils.getNamedCommand("setClosureAndOrientation", position, getOrientation());
	}
}
