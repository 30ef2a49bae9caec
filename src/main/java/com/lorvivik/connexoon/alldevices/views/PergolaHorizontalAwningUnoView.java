/*
 * Edits the deployment of a pergola awning that reports only a target. With no action the view
 * starts from the device's target closure state and passes the flag as true. With a saved action
 * it starts from the action's deployment and passes false. Every position becomes a deployment
 * command.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PergolaHorizontalAwningUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Deployment of a pergola's awning "Uno", which only knows the deployment it was last sent to (shown faded until touched).
 */
public class PergolaHorizontalAwningUnoView extends PositionableView {

	public PergolaHorizontalAwningUnoView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PergolaHorizontalAwningUno awning = (PergolaHorizontalAwningUno) device;
		initPosition(action == null ? awning.getTargetClosureState() : awning.getDeployementPositionFromAction(action), action == null);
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
