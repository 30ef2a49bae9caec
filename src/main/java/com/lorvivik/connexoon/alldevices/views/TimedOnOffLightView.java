/*
 * On/off timer control for a timed light. It casts the device and passes its current state and
 * timer, or those held in an action, to the inherited show.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.TimedOnOffLight;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.device.interfaces.ITimerDevice;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * On/off switch with a timer, for a timed on/off light.
 */
public class TimedOnOffLightView extends TimedOnOffView {

	public TimedOnOffLightView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		TimedOnOffLight light = (TimedOnOffLight) device;
		if (action == null) {
			// The current timer is read through ITimerDevice, which the device must implement.
			show(light.getCurrentState(), ((ITimerDevice) device).getTimer());
		} else {
			show(light.getOnOffStateFromAction(action), light.getTimerForAction(action));
		}
		return this;
	}
}
