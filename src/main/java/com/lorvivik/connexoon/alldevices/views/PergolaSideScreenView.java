/*
 * Edits a pergola side screen's closure. initializeWithAction loads the closure from the device's
 * current state, or from a saved action. getCommandForPosition sends the chosen value as a
 * closure.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PergolaSideScreen;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Closure of a pergola's side screen, 0 (open) to 100 (closed).
 */
public class PergolaSideScreenView extends PositionableView {

	public PergolaSideScreenView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PergolaSideScreen screen = (PergolaSideScreen) device;
		initPosition(action == null ? screen.getCurrentClosurePosition() : screen.getClosurePositionFromAction(action), false);
		return this;
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// This is the same command builder the garage door and screen views use, so the side
		// screen is driven by closure.
		return DeviceCommandUtils.getCommandForClosureOrOpenClose(position);
	}
}
