/*
 * Shows one light as an on/off image plus a seek-bar timer, and turns the chosen state into device
 * commands. initializeWithAction must run first: it stores the device and loads the state and
 * timer from the device or from a given action. For ELIOT devices with no action, it first sends a
 * refresh-state command and calls itself again when that execution completes or fails. Taps on the
 * image flip the shared mOnOffState, and seek-bar moves update the minute label; getCommand and
 * getLabelActionGroup read back that state and the timer.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.device.overkiz.StatefulOnOffLight;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CStatefulOnOffLight;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.connexoon.ui.external.circularprogressbar.CircularProgressBar;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;
import com.lorvivik.drarefen.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class StateFulOnOffLightView extends RelativeLayout implements DeviceView, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private OnOffState mOnOffState = OnOffState.OFF;
	private ImageView mOnOffView;
	private TextView mTimerLabel;
	private LinearLayout mTimerLayout;
	/**
	 * Ten progress steps make one minute when the timer is read back.
	 */
	private SeekBar mTimer;
	private CircularProgressBar mProgressbar;
	private StatefulOnOffLight mDevice;
	// Set while waiting for the refresh state execution of an ELIOT device
	private boolean waitForRefreshState = false;

	public StateFulOnOffLightView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.device_stateful_onoff_light, this, true);
		mOnOffView = (ImageView) findViewById(R.id.onoffview);
		mOnOffView.setOnClickListener(this);
		mProgressbar = (CircularProgressBar) findViewById(R.id.progress_device_stateful_onoff_light);
		mTimerLabel = (TextView) findViewById(R.id.minutes);
		mTimerLayout = (LinearLayout) findViewById(R.id.timer_layout);
		mTimer = (SeekBar) findViewById(R.id.timer);
		mTimer.setOnSeekBarChangeListener(this);
	}

	/**
	 * The label reflects only the on/off state, not the timer.
	 */
	public String getLabelActionGroup() {
		String str = mOnOffState == OnOffState.OFF ? getResources().getString(R.string.vendor_common_common_js_commands_light_off)
				: getResources().getString(R.string.vendor_common_common_js_commands_light_on);

		return str;
	}

	/**
	 * Adds the state command only when DeviceCommandUtils returns one for the current state and
	 * timer, then appends a refresh-state command for ELIOT devices, so the list holds zero, one
	 * or two commands. mDevice must already be set by initializeWithAction.
	 */
	public ArrayList<Command> getCommand() {
		ArrayList<Command> commands = new ArrayList<>(1);
		Command command = DeviceCommandUtils.getCommandForState(mOnOffState, getTimerInSeconds());
		if (command != null) {
			commands.add(command);
		}
		if (mDevice.isProtocol(Protocol.ELIOT)) {
			command = DeviceCommandUtils.getCommandForRefreshState();
			commands.add(command);
		}
		return commands;
	}

	public View initializeWithAction(final Device device, final Action action, final SteerType steerType) {
		// The device must be both a StatefulOnOffLight and a CStatefulOnOffLight, or one of these
		// casts throws ClassCastException.
		mDevice = (StatefulOnOffLight) device;
		CStatefulOnOffLight cStatefulOnOffLight = (CStatefulOnOffLight) device;
	
		if (mDevice.isProtocol(Protocol.ELIOT) && action==null) {
			// The flag splits this method into two phases: the first call starts the refresh and
			// returns early, and the re-entry from the listener finds the flag set and takes the
			// else branch.
			if (!waitForRefreshState) {
				waitForRefreshState = true;
		
				if (mProgressbar!=null) mProgressbar.setVisibility(View.VISIBLE);
				if (mOnOffView!=null) {
					UiUtils.viewVisibility(View.INVISIBLE, mOnOffView, mTimerLayout);
				}
				// The toggle and timer stay hidden behind the spinner until the execution with
				// this id reports back.
				final String refreshId = mDevice.applyWithCommand(DeviceCommandUtils.getCommandForRefreshState(), "", false);
				// Initialize again once the refresh execution has ended
				ExecutionManager.getInstance().registerListener(new ExecutionManagerListener() {
					@Override
					public void onExecutionCompleted(String s, String s1) {
						// Checking the flag means a callback that arrives after clear() does not
						// re-initialize the view.
						if (waitForRefreshState==true) initializeWithAction(device, action, steerType);
					}

					@Override
					public void onExecutionChangeState(String s, String s1, EPExecutionState epExecutionState) {
					}

					@Override
					public void onExecutionFailed(String s, String s1, String s2, List<FailedCommand> list, EPError epError) {
						if (waitForRefreshState==true) initializeWithAction(device, action, steerType);
					}

				}, refreshId);
				return this;
			} else {
				// In the second phase the flag is cleared and the spinner is swapped back for the
				// controls; execution then falls through to read the refreshed state below.
				waitForRefreshState = false;

				if (mProgressbar!=null) mProgressbar.setVisibility(View.GONE);
				if (mOnOffView!=null) {
					UiUtils.viewVisibility(View.VISIBLE, mOnOffView, mTimerLayout);
				}
			}
		}
		
		// Without an action the view shows the device's current state and stored timer; with an
		// action it shows the values that action would apply.
		mOnOffState = (action == null) ? mDevice.getCurrentState() : mDevice.getOnOffStateFromAction(action);
		int timer = (action == null) ? cStatefulOnOffLight.getTimer() : mDevice.getTimerForAction(action);
		setTimer(timer);
		setMode(mOnOffState);
		return this;
	}

	public void clear() {
		mOnOffState = OnOffState.OFF;
		// Resetting the flag also turns a still-pending refresh callback into a no-op.
		waitForRefreshState=false;
	}

	@Override
	public void onClick(View v) {
		toggleState();
		// The parent must be a TouchLinearLayout, or this cast throws.
		DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This also fires on the setProgress call inside setTimer, so the label follows both drags
		// and programmatic changes; only user drags notify the parent.
		setTimerText(getTimerInSeconds());
		setMarginsForTimer();
		if (fromUser) {
			DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void toggleState() {
		if (mOnOffState == OnOffState.ON) {
			mOnOffState = OnOffState.OFF;
		} else {
			mOnOffState = OnOffState.ON;
		}
		setMode(mOnOffState);
	}

	private void setMode(OnOffState mOnOffState) {
		// The parameter shadows the field. INVISIBLE rather than GONE keeps the timer's space in
		// the layout while the light is off.
		mOnOffView.setImageResource(mOnOffState == OnOffState.ON ? R.drawable.view_statefull_on_off_light_on
				: R.drawable.view_statefull_on_off_light_off_filled);
		mTimerLayout.setVisibility(mOnOffState == OnOffState.ON ? View.VISIBLE : View.INVISIBLE);
	}

	// Moves the timer label along with the seek bar thumb
	private void setMarginsForTimer() {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTimerLabel.getLayoutParams();

		int progres;
		
		progres = mTimer.getProgress();
		
		int marginOffset = (115);
		// The offset grows linearly with progress: progress 50 on a bar 460 px wide gives 50 * 460
		// / 115 = 200 px. Before layout the width is 0, so the offset is 0.
		int offset = (progres * mTimer.getWidth()) / marginOffset;

		
		params.setMargins(offset, 0, 0, 0);
		mTimerLabel.setLayoutParams(params);
	}

	private void setTimer(int timerInSeconds) {
		// A negative value leaves the bar and label as they were.
		if (timerInSeconds < 0)
			return;

		// one progress step is 6 seconds
		mTimer.setProgress(timerInSeconds / 6);

		// This runs after setProgress, so the label shows the exact seconds passed in rather than
		// the minute-rounded value the progress listener wrote.
		setTimerText(timerInSeconds);
		setMarginsForTimer();
	}

	private void setTimerText(int timerInSeconds) {
		// Any value from 1 to 59 seconds shows as one minute; 150 seconds shows 2' because integer
		// division drops the remainder.
		if (timerInSeconds == 0) {
			mTimerLabel.setText(R.string.vendor_lorvivik2_hue_hue_js_commands_off);
		} else if (timerInSeconds < 60) {
			mTimerLabel.setText("1'");
		} else {
			mTimerLabel.setText((timerInSeconds / 60) + "'");
		}
	}
	
	// rounded down to whole minutes
	public int getTimerInSeconds() {
		// The integer division runs before the float multiply: progress 25 gives 25 / 10 = 2, then
		// 2 * 60f = 120, so setTimer(150) reads back as 120 seconds.
		return Math.round(mTimer.getProgress() / 10 * 60f);
	}

	public boolean isOn() {
		return mOnOffState == OnOffState.ON;
	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener listener) {
	}

	@Override
	public void consumeFirstTouch(boolean consume) {
	}

}
