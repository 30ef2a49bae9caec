/*
 * Shows the failure screen of the add-device workflow, with a restart button and an abort button.
 * setValues must be called before the view is built, because onActivityCreated reads the stored
 * type and URL list to choose the description. Both buttons use the stored step to decide how many
 * levels popAll unwinds.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.os.Bundle;
import android.view.View;

import com.lorvivik.connexoon.R;

import java.util.List;

/**
 * Displayed when device discovery fails. Lets the user restart the discovery or abort the
 * whole workflow.
 */
public class AddDeviceFailed extends ConnexoonDeviceNormalFragment {
	/**
	 * Default used when setValues is never called; the discovery screen passes its own step plus
	 * one.
	 */
	private int step = 3;
	private ConnexoonAddDeviceFragment.DeviceType type;
	private List<String> deviceURL = null;

	public void setValues(int step, ConnexoonAddDeviceFragment.DeviceType type, List<String> deviceURL) {
		this.step = step;
		this.type = type;
		this.deviceURL = deviceURL;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (deviceType == ConnexoonAddDeviceFragment.DeviceType.HUE) {
			setImage(R.drawable.icon_discover_io_no_key_ko);
		} else {
			setImage(R.drawable.icon_discover_io_no_key_ko);
		}
		getOkButton().setText(R.string.tahoma_common_js_restart);
		getCancelButton().setText(R.string.tahoma_common_js_abort);
		getCancelButton().setBackgroundResource(R.drawable.btn_orange);
		getCancelButton().setVisibility(View.VISIBLE);

		if (type == ConnexoonAddDeviceFragment.DeviceType.SENSOR) {
			if ((deviceURL == null) || (deviceURL.size() == 0)) {
				setDescription(R.string.config_protocol_io_workflow_js_error_errornosensor);
			} else if (deviceURL.size() > 1) {
				setDescription(R.string.config_protocol_io_workflow_js_error_errortoomanysensors);
			}
		} else {
			setDescription(R.string.config_protocol_io_workflow_js_stepdiscover_failednodevices);
		}
	}

	/**
	 * Restart unwinds two levels fewer than abort: a step of 5, as sent from a discovery screen at
	 * step 4, passes 3 here and 5 on abort.
	 */
	@Override
	protected void onOkClicked() {
		// restart the discovery
		popAll(this.step - 2);
	}

	@Override
	protected void onCancelClicked() {
		// close workflow
		popAll(this.step);
	}
}
