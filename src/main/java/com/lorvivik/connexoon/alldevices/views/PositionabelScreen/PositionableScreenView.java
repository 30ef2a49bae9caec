package com.lorvivik.connexoon.alldevices.views.PositionabelScreen;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.PositionableScreen;
import com.drarefen.epos.device.overkiz.PositionableScreenUno;
import com.drarefen.epos.models.Action;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Closure of a screen (exterior screen, and the screen "Uno" that only knows the closure it was
 * last sent to: shown faded until touched).
 */
public class PositionableScreenView extends PositionableScreenGenericView {

	public PositionableScreenView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		// Uno is checked first. Without an action its target closure is shown faded until touched.
		if (device instanceof PositionableScreenUno) {
			PositionableScreenUno uno = (PositionableScreenUno) device;
			initPosition(action == null ? uno.getTargetClosureState() : uno.getClosurePositionFromAction(action), action == null);
		} else {
			// Any other device must be a PositionableScreen, or the cast fails.
			PositionableScreen screen = (PositionableScreen) device;
			initPosition(action == null ? screen.getCurrentClosurePosition() : screen.getClosurePositionFromAction(action), false);
		}
		return this;
	}
}
