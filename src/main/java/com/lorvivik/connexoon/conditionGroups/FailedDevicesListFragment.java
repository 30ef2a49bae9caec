/*
 * Shows the devices behind a list of device URLs and opens a matching detail view when one is
 * tapped. init resolves the URLs through DeviceManager before the view is built. onActivityCreated
 * hands the resolved devices to FailedDeviceAdapter and registers for device events, and every
 * event refreshes the list through the handler. onDestroyView drops the lists and unregisters.
 * Tapping a sensor opens a graph activity or a sensor list dialog; any other device opens a detail
 * dialog with this fragment as its listener.
 */
package com.lorvivik.connexoon.conditionGroups;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.ConnexoonLandscapeActivity;
import com.lorvivik.connexoon.adapters.FailedDeviceAdapter;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.dialog.ConnexoonDialogFragment;
import com.lorvivik.connexoon.dialog.IDeviceDetailDialog;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.fragments.DeviceDetailDialogFragment;
import com.lorvivik.connexoon.fragments.SensorListDialogFragment;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;
import java.util.List;

public class FailedDevicesListFragment extends ConnexoonFragment implements
		AdapterView.OnItemClickListener, DeviceManagerListener,
		IDeviceDetailDialog.DeviceDialogListener {

	/**
	 * Stays null if init is skipped or receives a null or empty list, and FailedDeviceAdapter is
	 * then given null.
	 */
	private List<Device> mDevices = null;
	private List<String> mDeviceUrls = null;
	private FailedDeviceAdapter mAdapter;
	private ListView mList;
	/**
	 * Created along with the fragment, so it posts to the looper of the thread that constructed
	 * it.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Must run before onActivityCreated, which builds the adapter from mDevices. Every URL,
	 * including null or empty ones, goes into mDeviceUrls. Only URLs that DeviceManager resolves
	 * add a device, so mDevices can be shorter and its indices need not line up with mDeviceUrls.
	 */
	public void init(List<String> deviceUrls) {
		if (deviceUrls == null || deviceUrls.size() == 0) {
			return;
		}

		mDevices = new ArrayList<Device>(deviceUrls.size());
		mDeviceUrls = new ArrayList<String>(deviceUrls.size());

		for (String deviceUrl : deviceUrls) {
			mDeviceUrls.add(deviceUrl);
			if (deviceUrl == null || TextUtils.isEmpty(deviceUrl)) {
				continue;
			}

			Device device = DeviceManager.getInstance().getDeviceByUrl(
					deviceUrl);
			if (device != null) {
				mDevices.add(device);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_failedevices, container,
				false);

		mList = (ListView) v.findViewById(R.id.list_faileddevices);

		v.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mAdapter = new FailedDeviceAdapter(mDevices);
		mList.setAdapter(mAdapter);

		// Registered here and unregistered in onDestroyView, so device callbacks reach the adapter
		// only while the view exists.
		DeviceManager.getInstance().registerListener(this);
		mList.setOnItemClickListener(this);
	}

	private void notifyAdapter() {
		// Every DeviceManagerListener callback and onSave ends here. The refresh is posted instead
		// of run inline, so it runs on the handler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Device device = mAdapter.getItem(position);
		if (device == null) {
			return;
		}

		openDeviceDetailView(device);
	}
	
	protected void openGraphActivity(Device device) {
		Bundle args = new Bundle();
		// The landscape activity receives the device URL under the key deviceUrl.
		args.putString("deviceUrl", device.getDeviceUrl());

		Intent intent = new Intent(getActivity(),
				ConnexoonLandscapeActivity.class);
		intent.putExtras(args);
		startActivity(intent);
	}

	@Override
	public void onDeviceEvent(List<String> arg0) {
		notifyAdapter();
	}

	@Override
	public void onDeviceRemoved(String arg0) {
		notifyAdapter();
	}

	@Override
	public void onDeviceCreated(String arg0) {
		notifyAdapter();
	}

	@Override
	public void onDeviceUpdated(String arg0) {
		notifyAdapter();
	}

	@Override
	public void onSave(String deviceUrl, Action action) {
		notifyAdapter();
	}

	// *************************************************************************
	// IDeviceDetailDialog.DeviceDialogListener
	// *************************************************************************

	@Override
	public void OnJSWListClicked(String url) {

	}

	@Override
	public void onDeviceAttributeChanged(String url,
			List<DeviceAttribute> attributes) {

	}

	@Override
	public void onDeviceStateChanged(String url, List<DeviceState> states) {

	}

	@Override
	public void onExit(String url) {

	}

	@Override
	public void onDestroyView() {
		mDevices = null;
		mDeviceUrls = null;

		// Matches the registration in onActivityCreated.
		DeviceManager.getInstance().unregisterListener(this);
		super.onDestroyView();
	}
	
    private void openDeviceDetailView(Device device) {
        // Does nothing while ConnexoonDialogFragment.IS_SHOWING is set, so a second tap cannot
        // stack another dialog on top.
        if (ConnexoonDialogFragment.IS_SHOWING) {
            return;
        }

        if (device == null) {
            return;
        }

        if (DeviceHelper.checkIfSensor(device)) {
            if (DeviceHelper.checkIfTypeGraph(device)) {
                openGraphActivity(device);
            } else {
                SensorListDialogFragment dialog = new SensorListDialogFragment(device.getDeviceUrl());
                dialog.show(getSupport(), SensorListDialogFragment.TAG);
            }
        } else {
            // Passes this fragment as the dialog's DeviceDialogListener, and asks for the OK
            // button to be hidden at start, with the execution steer type.
            DeviceDetailDialogFragment dialog = new DeviceDetailDialogFragment(device.getDeviceUrl(), this, true);
            dialog.showOkButtonOnInit(false, SteerType.SteerTypeExecution);
            dialog.show(getSupport(), DeviceDetailDialogFragment.TAG);
        }
    }

}
