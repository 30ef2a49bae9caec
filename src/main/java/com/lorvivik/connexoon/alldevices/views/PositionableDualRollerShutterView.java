/*
 * Edits the two closures of a dual roller shutter. The inherited control holds the upper one and a
 * second RollerShutterView holds the lower one. Both are loaded from the device or from a saved
 * action. A touch on either one marks the view as touched, and a single command carries both
 * positions.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableDualRollerShutter;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterView;

/**
 * Closures of the two shutters of a dual roller shutter: the upper one, then the lower one.
 */
public class PositionableDualRollerShutterView extends PositionableView {

	private RollerShutterView mBottom;

	public PositionableDualRollerShutterView(Context context) {
		super(context, R.layout.app_devices_dual_roller_shutter_view);
		mBottom = (RollerShutterView) findViewById(R.id.shutter_bottom);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PositionableDualRollerShutter shutter = (PositionableDualRollerShutter) device;
		initPosition(action == null ? shutter.getCurrentUpperPosition() : shutter.getUpperPositionFromAction(action), false);
		// The lower view is also handed this view, and its first touch counts in isTouched.
		mBottom.initPosition(action == null ? shutter.getCurrentLowerPosition() : shutter.getLowerPositionFromAction(action), this, false);
		return this;
	}

	public int getPositionTop() {
		return getPosition();
	}

	public int getPositionBottom() {
		return mBottom.getPosition();
	}

	@Override
	protected boolean isTouched() {
		return super.isTouched() || mBottom.isFirstTouch();
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// Whichever position triggers the command, the lower one is read live from mBottom; for
		// example, upper 30 and lower 80 are sent together.
		return DeviceCommandUtils.getCommandForUpperAndLowerPosition(position, getPositionBottom());
	}
}
