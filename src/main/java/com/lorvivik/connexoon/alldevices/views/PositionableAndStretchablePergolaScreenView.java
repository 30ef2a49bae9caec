/*
 * Edits a pergola screen's position and whether it is tightened. The position and the toggle are
 * kept apart: moving the position unchecks the toggle. If the position was already touched,
 * checking the toggle is refused and handed to the listener instead. getCurrentState maps the
 * toggle to STRETCHED or UNKNOWN. getCommandForPosition uses that state to choose undeploy, deploy
 * or a combined state-and-position command.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.PergolaScreenState;
import com.drarefen.epos.device.overkiz.PositionableAndStretchablePergolaScreen;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

/**
 * Position of a pergola's screen, 0 (rolled up) to 100 (deployed), or tightening it (the toggle).
 * The screen is tightened at the position it has: once the position was moved, the toggle asks
 * (showStretchDialog) to send that position first.
 */
public class PositionableAndStretchablePergolaScreenView extends PositionableView {

	private ToggleButton mStretch;
	/**
	 * Set once a toggle click is accepted; it makes isTouched true even when the position never
	 * moved.
	 */
	private boolean mStretchTouched = false;
	/**
	 * Set through registerDeviceViewListener; while it is null, a refused toggle only unchecks and
	 * shows no dialog.
	 */
	private IDeviceViewListener mListener;

	public PositionableAndStretchablePergolaScreenView(Context context) {
		super(context, R.layout.app_devices_pergola_screen_view);
		mStretch = (ToggleButton) findViewById(R.id.stretch);
		mStretch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// super.isTouched covers only the position and ignores mStretchTouched, so a moved
				// position blocks tightening.
				if (mStretch.isChecked() && PositionableAndStretchablePergolaScreenView.super.isTouched()) {
					// The click has already checked the button, so it is unchecked again before
					// the dialog is asked for.
					mStretch.setChecked(false);
					if (mListener != null) {
						mListener.showStretchDialog();
					}
					return;
				}
				mStretchTouched = true;
				DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
			}
		});
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PositionableAndStretchablePergolaScreen screen = (PositionableAndStretchablePergolaScreen) device;
		initPosition(action == null ? screen.getCurrentClosurePosition() : screen.getClosurePositionFromAction(action), false);
		// A tight position of -1 from the device or the action starts the toggle checked; any
		// other value starts it unchecked.
		mStretch.setChecked((action == null ? screen.getCurrentTightPosition() : screen.getTightPositionFromAction(action)) == -1);
		return this;
	}

	public PergolaScreenState getCurrentState() {
		return mStretch.isChecked() ? PergolaScreenState.STRETCHED : PergolaScreenState.UNKNOWN;
	}

	@Override
	protected boolean isTouched() {
		return super.isTouched() || mStretchTouched;
	}

	@Override
	public void onPositionChanged(int newPosition) {
		// a new position is not tightened
		mStretch.setChecked(false);
		super.onPositionChanged(newPosition);
	}

	@Override
	protected Command getCommandForPosition(int position) {
		// The ends become named commands only when the screen is not tightened. For example, 0
		// gives undeploy, 100 gives deploy, and 40 gives the combined command with UNKNOWN. When
		// tightened, every position uses the combined command.
		if (getCurrentState() != PergolaScreenState.STRETCHED) {
			if (position == 0) {
				return DeviceCommandUtils.getNamedCommand("undeploy");
			}
			if (position == 100) {
				return DeviceCommandUtils.getNamedCommand("deploy");
			}
		}
		return DeviceCommandUtils.getCommandForPositionableAndStretchablePergolaScreen(getCurrentState(), position);
	}

	@Override
	public String getLabelActionGroup() {
		if (getCurrentState() == PergolaScreenState.STRETCHED) {
			return getResources().getString(R.string.vendor_lorvivik_io_pergola_pergola_js_commands_tight);
		}
		return super.getLabelActionGroup();
	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener listener) {
		mListener = listener;
	}
}
