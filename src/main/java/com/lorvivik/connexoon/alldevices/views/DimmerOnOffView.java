/*
 * Edits a dimmable light for an action: the inherited on/off state and timer, plus an intensity
 * seek bar. initializeWithAction fills all of them from the device's current state, or from a
 * saved action. Moving the bar by hand switches the state. getCommand and getLabelActionGroup then
 * give either an off command or an intensity-with-timer command.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.device.overkiz.DimmerOnOff;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.ITimerDevice;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

/**
 * On/off switch with a timer and the intensity (0..100) it switches on at.
 */
public class DimmerOnOffView extends StatefulOnOffView {

	private SeekBar mIntensity;

	public DimmerOnOffView(Context context) {
		super(context, R.layout.app_devices_dimmer_onoff);
		mIntensity = (SeekBar) findViewById(R.id.intensity);
		// This view listens to its own bar, and onProgressChanged sends any other seek bar's
		// changes to the superclass handler.
		mIntensity.setOnSeekBarChangeListener(this);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		DimmerOnOff dimmer = (DimmerOnOff) device;
		if (action == null) {
			mIntensity.setProgress(dimmer.getCurrentIntensity());
			// Without an action the timer is read through ITimerDevice, so the device must also
			// implement it or the cast throws.
			show(dimmer.getCurrentOnOffState(), ((ITimerDevice) device).getTimer());
		} else {
			mIntensity.setProgress(dimmer.getIntensityFromAction(action));
			show(dimmer.getOnOffStateFromAction(action), dimmer.getTimerForAction(action));
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// switched on at no intensity: full light
		if (!isOff() && getIntensity() == 0) {
			mIntensity.setProgress(100);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar != mIntensity) {
			super.onProgressChanged(seekBar, progress, fromUser);
			return;
		}
		// Only drags by the user change the state, so the setProgress calls in
		// initializeWithAction and onClick switch nothing.
		if (fromUser) {
			// Dragging to 0 switches the light off and any other value switches it on; for
			// example, 40 gives ON at intensity 40.
			setOnOff(progress == 0 ? OnOffState.OFF : OnOffState.ON);
			DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
		}
	}

	@Override
	public ArrayList<Command> getCommand() {
		ArrayList<Command> commands = new ArrayList<>(1);
		// Off sends only the off command, while on sends the intensity together with the timer in
		// seconds.
		commands.add(isOff() ? DeviceCommandUtils.getOffCommand()
				: DeviceCommandUtils.getCommandForDimmerOnOff(getIntensity(), getTimerInSeconds()));
		return commands;
	}

	@Override
	public String getLabelActionGroup() {
		if (isOff()) {
			return super.getLabelActionGroup();
		}
		return getResources().getString(R.string.vendor_common_common_js_commands_light_setat).replace("${intensity}", "" + getIntensity());
	}

	public int getIntensity() {
		return mIntensity.getProgress();
	}
}
