/*
 * Edits a garage door's closure. initializeWithAction loads it from the device's current state, or
 * from a saved action. getCommandForPosition turns the chosen value into a closure or open/close
 * command.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableGarageDoor;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Closure of a garage door, 0 (open) to 100 (closed).
 */
public class PositionableGarageDoorView extends PositionableView {

	public PositionableGarageDoorView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PositionableGarageDoor door = (PositionableGarageDoor) device;
		initPosition(action == null ? door.getCurrentClosurePosition() : door.getClosurePositionFromAction(action), false);
		return this;
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// The raw position is passed on unchanged, so 0 and 100 mean the same to the builder as in
		// the screen views.
		return DeviceCommandUtils.getCommandForClosureOrOpenClose(position);
	}
}
