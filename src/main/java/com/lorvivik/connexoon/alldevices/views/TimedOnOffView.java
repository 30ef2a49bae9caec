/*
 * Timed on/off control that works like StatefulOnOffView but casts the device to TimedOnOff. It
 * reads the state and timer, either current or from an action, before calling show.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.TimedOnOff;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.device.interfaces.ITimerDevice;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * On/off switch with a timer, for a timed on/off device.
 */
public class TimedOnOffView extends StatefulOnOffView {

	public TimedOnOffView(Context context) {
		super(context);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		TimedOnOff onOff = (TimedOnOff) device;
		if (action == null) {
			// The current timer is read through ITimerDevice, which the device must also
			// implement.
			show(onOff.getCurrentState(), ((ITimerDevice) device).getTimer());
		} else {
			show(onOff.getOnOffStateFromAction(action), onOff.getTimerForAction(action));
		}
		return this;
	}

	/**
	 * The negation of isOff, so it is true only while the stored state is ON.
	 */
	public boolean isOn() {
		return !isOff();
	}
}
