/*
 * Shows and edits the tilt of a pergola's blades. initializeWithAction loads the tilt from the
 * device's current state, or from a saved action. getCommandForPosition turns the tilt into a
 * command, and getLabelActionGroup names it for an action group.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.BioclimaticPergola;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Orientation of a bioclimatic pergola's blades, 0 (open) to 100 (closed): the seek bar alone.
 */
public class BioclimaticPergolaView extends PositionableOrientableView {

	public BioclimaticPergolaView(Context context) {
		super(context);
		// The shutter picture of the inherited layout is hidden.
		findViewById(R.id.shutter).setVisibility(View.GONE);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		BioclimaticPergola pergola = (BioclimaticPergola) device;
		// The position is fixed at -1, so only the orientation is loaded.
		initPosition(-1, action == null ? pergola.getCurrentSlatesOrientation() : pergola.getSlatesOrientationFromAction(action), false);
		return this;
	}

	@Override
	public String getLabelActionGroup() {
		return getResources().getString(R.string.vendor_common_common_js_commands_motor_orientation).replace("${angle}", "" + getOrientation());
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// The position argument is ignored, and the command always carries the orientation.
		return DeviceCommandUtils.getCommandForOrientation(getOrientation());
	}
}
