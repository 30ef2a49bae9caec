/*
 * Edits a pergola awning's deployment. initializeWithAction starts the inherited position control
 * from the current deployment, or from a saved action's deployment. getCommandForPosition turns
 * the chosen value into a deployment command.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PergolaHorizontalAwning;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Deployment of a pergola's awning, 0 (rolled up) to 100 (deployed).
 */
public class PergolaHorizontalAwningView extends PositionableView {

	public PergolaHorizontalAwningView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PergolaHorizontalAwning awning = (PergolaHorizontalAwning) device;
		// The last argument is always false here, unlike the Uno view, which sets it when it reads
		// the device.
		initPosition(action == null ? awning.getCurrentDeployement() : awning.getDeployementPositionFromAction(action), false);
		return this;
	}

	public int getPositionPercent() {
		return getPosition();
	}

	@Override
	protected Command getCommandForPosition(int position) {
		return DeviceCommandUtils.getCommandForDeployement(position);
	}
}
