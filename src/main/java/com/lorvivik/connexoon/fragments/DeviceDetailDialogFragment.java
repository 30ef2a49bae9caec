package com.lorvivik.connexoon.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivik.connexoon.dialog.ConnexoonDialogFragment;
import com.lorvivik.connexoon.dialog.IDeviceDetailDialog;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * Thin fragment wrapper that hosts an IDeviceDetailDialog for the device at url.
 */
public class DeviceDetailDialogFragment extends ConnexoonDialogFragment implements TextView.OnEditorActionListener {
	public static String TAG = DeviceDetailDialogFragment.class.getName();

	private String url = null;
	private boolean shouldUpdate = true;
	private IDeviceDetailDialog.DeviceDialogListener dialogListener;
	private boolean initOkbutton = false;
	private SteerType steerType = SteerType.SteerTypeExecution;

	public DeviceDetailDialogFragment() {
	}

	/**
	 * These arguments live only in fields, not in a Bundle. After the fragment is recreated by the
	 * system, the no-argument constructor leaves url and the listener null.
	 */
	public DeviceDetailDialogFragment(String url, IDeviceDetailDialog.DeviceDialogListener dialogListener, boolean shouldUpdate) {
		super();
		this.url = url;
		this.dialogListener = dialogListener;
		this.shouldUpdate = shouldUpdate;
	}

	public DeviceDetailDialogFragment(String url, boolean shouldUpdate) {
		super();
		this.url = url;
		this.shouldUpdate = shouldUpdate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses whatever steerType showOkButtonOnInit set before the dialog was shown; the default
		// is SteerTypeExecution.
		IDeviceDetailDialog dDialog = new IDeviceDetailDialog(getActivity(), url, false, steerType);
		dDialog.registerListener(dialogListener);
		return dDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Restores the default after each dismissal, so a value passed to the constructor lasts
		// for one showing only.
		this.shouldUpdate = true;
	}

	public void showOkButtonOnInit(boolean toShow,SteerType steerType) {
		this.initOkbutton = toShow;
		this.steerType  = steerType;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
