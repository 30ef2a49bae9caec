/*
 * Position control for a tilted window. It shows the current closure, or the one stored in an
 * action, on the inherited shutter and sends the chosen closure.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableTiltedWindow;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Opening of a tilted window: dragged down it closes; getPositionPercent is the opening, 100 - closure.
 */
public class PositionableTiltedWindowView extends PositionableView {

	public PositionableTiltedWindowView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PositionableTiltedWindow window = (PositionableTiltedWindow) device;
		// Passing false shows the position as known rather than faded.
		initPosition(action == null ? window.getCurrentClosurePosition() : window.getClosurePositionFromAction(action), false);
		return this;
	}

	/**
	 * @return how far the window is open, 0..100
	 */
	public int getPositionPercent() {
		// The shutter holds the closure, so a window 30 closed gives 70 open.
		return 100 - getPosition();
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// The command is built from the closure as chosen, not from getPositionPercent.
		return DeviceCommandUtils.getCommandForClosureOrOpenClose(position);
	}
}
