/*
 * On/off control with a timer. initializeWithAction reads the device's state and timer, or those
 * held in an action, and passes them to show, which sets the timer bar and the picture. Taps flip
 * mOnOffState and seek bar moves update the minute label; both mark the parent as touched.
 * getCommand always returns one command built from mOnOffState and, when on, the timer rounded
 * down to whole minutes.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.device.overkiz.StatefulOnOff;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.device.interfaces.ITimerDevice;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

/**
 * On/off switch: a tap on the picture switches between on and off; while on, the seek bar sets a
 * timer (one step is 6 seconds, shown and sent in whole minutes, 0 for none).
 */
public class StatefulOnOffView extends RelativeLayout implements DeviceView, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Only ON or OFF is stored here, because setOnOff maps any other state to OFF.
	 */
	protected OnOffState mOnOffState = OnOffState.OFF;
	private ImageView mOnOffView;
	private TextView mTimerLabel;
	private LinearLayout mTimerLayout;
	private SeekBar mTimer;

	public StatefulOnOffView(Context context) {
		this(context, R.layout.device_stateful_onoff_light);
	}

	/**
	 * @param layout a layout holding the views of device_stateful_onoff_light
	 */
	protected StatefulOnOffView(Context context, int layout) {
		super(context);
		LayoutInflater.from(context).inflate(layout, this, true);
		mOnOffView = (ImageView) findViewById(R.id.onoffview);
		mOnOffView.setOnClickListener(this);
		// This view never shows the layout's progress indicator.
		findViewById(R.id.progress_device_stateful_onoff_light).setVisibility(View.GONE);
		mTimerLabel = (TextView) findViewById(R.id.minutes);
		mTimerLayout = (LinearLayout) findViewById(R.id.timer_layout);
		mTimer = (SeekBar) findViewById(R.id.timer);
		mTimer.setOnSeekBarChangeListener(this);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		StatefulOnOff onOff = (StatefulOnOff) device;
		if (action == null) {
			// With no action the current timer is read through ITimerDevice, so the device must
			// also implement that interface.
			show(onOff.getCurrentState(), ((ITimerDevice) device).getTimer());
		} else {
			show(onOff.getOnOffStateFromAction(action), onOff.getTimerForAction(action));
		}
		return this;
	}

	/**
	 * Shows this state (UNKNOWN shows off) and timer (seconds).
	 */
	protected void show(OnOffState state, int timerInSeconds) {
		// Seconds become seek bar steps of 6 seconds, so 150 s gives 25 steps; a negative timer
		// gives 0.
		mTimer.setProgress(Math.max(0, timerInSeconds) / 6);
		setTimerText(getTimerInSeconds());
		setOnOff(state);
	}

	protected void setOnOff(OnOffState state) {
		// Anything other than ON, such as UNKNOWN, is shown and sent as off.
		mOnOffState = state == OnOffState.ON ? OnOffState.ON : OnOffState.OFF;
		mOnOffView.setImageResource(isOff() ? R.drawable.view_statefull_on_off_light_off_filled
				: R.drawable.view_statefull_on_off_light_on);
		// INVISIBLE rather than GONE keeps the timer's space in the layout while the switch is
		// off.
		mTimerLayout.setVisibility(isOff() ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public ArrayList<Command> getCommand() {
		ArrayList<Command> commands = new ArrayList<>(1);
		// Unlike PositionableView, a command is returned even when nothing was touched. When off,
		// the timer sent is 0.
		commands.add(DeviceCommandUtils.getCommandForState(mOnOffState, isOff() ? 0 : getTimerInSeconds()));
		return commands;
	}

	@Override
	public String getLabelActionGroup() {
		return getResources().getString(isOff() ? R.string.vendor_common_common_js_commands_onoff_off
				: R.string.vendor_common_common_js_commands_onoff_on);
	}

	public boolean isOff() {
		return mOnOffState == OnOffState.OFF;
	}

	/**
	 * @return the timer in whole minutes, as seconds (10 steps make a minute)
	 */
	public int getTimerInSeconds() {
		// Integer division drops partial minutes: 25 steps gives 25 / 10 = 2, and 2 times 60 = 120
		// seconds.
		return mTimer.getProgress() / 10 * 60;
	}

	@Override
	public void onClick(View v) {
		setOnOff(isOff() ? OnOffState.ON : OnOffState.OFF);
		// The cast requires the parent to be a TouchLinearLayout.
		DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
	}

	private void setTimerText(int timerInSeconds) {
		// Below 10 steps the timer is 0, so the off text is shown.
		if (timerInSeconds == 0) {
			mTimerLabel.setText(R.string.vendor_lorvivik2_hue_hue_js_commands_off);
		} else {
			// The timer is shown as whole minutes with a ' sign, so 120 s gives 2'.
			mTimerLabel.setText((timerInSeconds / 60) + "'");
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		setTimerText(getTimerInSeconds());
		if (fromUser) {
			DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void clear() {
	}

	@Override
	public void consumeFirstTouch(boolean consume) {
	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener listener) {
	}
}
