/*
 * Edits a horizontal awning's deployment. initializeWithAction chooses the source by device type.
 * With no action, the Uno reads its target closure state and passes the flag as true, while the
 * other awning reads its current deployment and passes false. Both read an action's deployment the
 * same way. Every position becomes a deployment command.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableHorizontalAwning;
import com.drarefen.epos.device.overkiz.PositionableHorizontalAwningUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Deployment of a horizontal awning, 0 (rolled up) to 100 (deployed); the awning "Uno" only knows the deployment it was last sent to (shown faded until touched).
 */
public class PositionableHorizontalAwningView extends PositionableView {

	public PositionableHorizontalAwningView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		if (device instanceof PositionableHorizontalAwningUno) {
			PositionableHorizontalAwningUno uno = (PositionableHorizontalAwningUno) device;
			// The flag is true only when no action is given.
			initPosition(action == null ? uno.getTargetClosureState() : uno.getDeploymentPositionFromAction(action), action == null);
		} else {
			PositionableHorizontalAwning awning = (PositionableHorizontalAwning) device;
			initPosition(action == null ? awning.getCurrentDeploymentPosition() : awning.getDeploymentPositionFromAction(action), false);
		}
		return this;
	}

	/**
	 * Returns the same value as getPosition, as a percentage.
	 */
	public int getPositionPercent() {
		return getPosition();
	}

	@Override
	protected Command getCommandForPosition(int position) {
		return DeviceCommandUtils.getCommandForDeployement(position);
	}
}
