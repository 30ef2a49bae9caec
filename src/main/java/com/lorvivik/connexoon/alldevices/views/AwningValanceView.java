package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.AwningValance;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Position of an awning's valance, 0 (up) to 100 (down): sent as a closure in the window app, as a
 * deployment in the others (as CAwningValance.update does).
 */
public class AwningValanceView extends PositionableView {

	public AwningValanceView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		// The device must be an AwningValance, or the cast fails.
		AwningValance valance = (AwningValance) device;
		// Without an action the device's current closure is shown, with one the closure stored in
		// it; false because the position is known, so it is not faded.
		initPosition(action == null ? valance.getCurrentClosurePosition() : valance.getClosurePositionFromAction(action), false);
		return this;
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// The same position becomes a closure command in the window app and a deployment command
		// in every other app type.
		return Connexoon.APP_TYPE == Connexoon.Type.WINDOW ? DeviceCommandUtils.getCommandForClosureOrOpenClose(position)
				: DeviceCommandUtils.getCommandForDeployement(position);
	}
}
