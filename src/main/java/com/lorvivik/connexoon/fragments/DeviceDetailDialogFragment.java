/*
 * Wraps an IDeviceDetailDialog for one device URL in a DialogFragment, passing it a steer type and
 * an optional listener. Constructor arguments are kept only in fields, so the URL is saved and
 * restored through the instance state bundle, and only for the execution steer type.
 * showOkButtonOnInit has to be called before the dialog is created for its steer type to reach the
 * dialog.
 */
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

public class DeviceDetailDialogFragment extends ConnexoonDialogFragment implements TextView.OnEditorActionListener {
	public static String TAG = DeviceDetailDialogFragment.class.getName();

	private String url = null;
	private boolean shouldUpdate = true;
	private IDeviceDetailDialog.DeviceDialogListener dialogListener;
	private boolean initOkbutton = false;
	/**
	 * Not saved in the instance state, so a recreated fragment is back to SteerTypeExecution.
	 */
	private SteerType steerType = SteerType.SteerTypeExecution;

	private static final String STATE_URL = "url";

	public DeviceDetailDialogFragment() {
	}

	/**
	 * These arguments live only in fields. After the fragment is recreated by the system, url is
	 * restored for direct steering; the listener is not, so other steer types keep url null.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The restored value wins, and the current url stays as the default when the key is
			// absent.
			this.url = savedInstanceState.getString(STATE_URL, this.url);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The other steer types save through the listener, which cannot be restored.
		if (steerType == SteerType.SteerTypeExecution)
			outState.putString(STATE_URL, url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The third argument is always false here; the listener is null after the two-argument
		// constructor or after a system recreation.
		IDeviceDetailDialog dDialog = new IDeviceDetailDialog(getActivity(), url, false, steerType);
		dDialog.registerListener(dialogListener);
		return dDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Each dismissal sets the flag back to true, whatever the constructor was given.
		this.shouldUpdate = true;
	}

	public void showOkButtonOnInit(boolean toShow,SteerType steerType) {
		this.initOkbutton = toShow;
		this.steerType  = steerType;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to the default handling.
		return false;
	}
}
