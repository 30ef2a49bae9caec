/*
 * Shows smart automation items in a sticky-header list through SmartAutomationListAdapter and acts
 * as the adapter's delegate, so add, activate, edit and delete actions come back here. An add goes
 * through onItemClick, which checks per-type and total trigger limits before calling onAddClicked.
 * Activate and delete show a progress dialog, set isRequested, register for gateway events and
 * send the request to SetupTriggerManager. Gateway events dismiss the dialog, and a trigger event
 * or onResume refreshes the adapter only while isRequested is set. Subclasses pick device types
 * through isInstanceOf and supply onAddClicked and onEditClicked; the menu stays locked from
 * onActivityCreated until onDestroy.
 */
package com.lorvivik.connexoon.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.listeners.SetupTriggerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.SetupTrigger;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.adapters.SmartAutomationListAdapter;
import com.lorvivik.connexoon.models.SmartAutomationItem;
import com.lorvivik.drarefen.BoxUpdateManager;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ConnexoonSmartAutomationListFragment extends ConnexoonFragment implements AdapterView.OnItemClickListener, SmartAutomationListAdapter.SmartAutomationDelegate, SetupTriggerListener,
		GatewayManagerListener
{
	private static final String TAG = ConnexoonSmartAutomationListFragment.class.getSimpleName();

	private Dialog progressDialog;

	private StickyListHeadersListView stickyList;

	private SmartAutomationListAdapter mAdapter;

	private String title = "";

	private RelativeLayout mTitleLayout;

	private TextView mTitle;

	private Handler mHandler = new Handler();

	/**
	 * True while an activation or delete request is pending; refreshAdapter acts only while it is
	 * set and clears it afterwards.
	 */
	private boolean isRequested = false;

	public ConnexoonSmartAutomationListFragment(int titleRes)
	{
		// The title is resolved from the resource at construction, through the application
		// context.
		this.title = Connexoon.CONTEXT.getString(titleRes);
	}

	public ConnexoonSmartAutomationListFragment(String title)
	{
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_smart_automation, container, false);

		stickyList = (StickyListHeadersListView) view.findViewById(R.id.list);

		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
		mTitle = (TextView) view.findViewById(R.id.title);

		view.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		lockMenu();

		mTitleLayout.setBackgroundColor(Connexoon.APP_COLOR);

		mAdapter = new SmartAutomationListAdapter(this, getActivity());
		// The list is disabled and dimmed, but onItemClick checks the same flag again because
		// onAddClick calls it directly.
		if (BoxUpdateManager.getInstance().blockDeviceControlOnly())
		{
			stickyList.setEnabled(false);
			stickyList.setAlpha(0.5f);
		}
		stickyList.setOnItemClickListener(this);
		stickyList.setAdapter(mAdapter);

		mTitle.setText(title);

		// Only the trigger listener is registered here; the gateway listener is registered per
		// request.
		SetupTriggerManager.getInstance().registerListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes the adapter only if a request is still pending.
		refreshAdapter();

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Removes the gateway listener that the request handlers may have added.
		GatewayManager.getInstance().unregisterListener(this);

		SetupTriggerManager.getInstance().unregisterListener(this);
	}

	@Override
	public void onDestroy()
	{
		unlockMenu();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (BoxUpdateManager.getInstance().blockDeviceControlOnly())
		{
			BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());
			return;
		}

		final SmartAutomationItem item = mAdapter.getItem(position);

		if (item == null)
		{
			return;
		}

		// Items that already have a trigger do nothing on click.
		if (item.getTrigger() == null)
		{
			// no trigger yet: the item adds a new automation for its device
			Device obtainedDevice = DeviceManager.getInstance().getDeviceByUrl(item.getDeviceUrl());

			// Holds only triggers whose condition URL equals this item's device URL, ignoring
			// case, that have a known device and at least one effect.
			List<SetupTrigger> allAutomationsDevicesExcept = getAllAutomationsDevicesExcept(item.getDeviceUrl());

			// A null device makes isLegalCount return false, so onAddClicked is only ever given a
			// non-null device; a refusal shows the limit dialog.
			if (isLegalCount(obtainedDevice, allAutomationsDevicesExcept))
			{
				onAddClicked(obtainedDevice);
			}
			else
			{
				showLimitReachedDialog();
			}
		}
	}

	private void showLimitReachedDialog()
	{
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_onebutton);

		TextView tvMessage = (TextView) dialog.findViewById(R.id.txt_dialog_device);
		Button btnOk = (Button) dialog.findViewById(R.id.button_register);

		tvMessage.setText(R.string.connexoon_trigger_protection_alert_limit);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}


	@Override
	public boolean canActivate(int position, SmartAutomationItem item, SetupTrigger.TriggerMode mode)
	{
		// All activations are allowed here.
		return true;
	}

	@Override
	public void onAddClick(int position, SmartAutomationItem item)
	{
		// force click logic from parent by passing null views
		onItemClick(null, null, position, 0);
	}

	@Override
	public void onActivationClick(int position, final SmartAutomationItem item, boolean activate)
	{
		SetupTrigger.TriggerMode mode = activate ? SetupTrigger.TriggerMode.active : SetupTrigger.TriggerMode.inactive;
		progressDialog = showProgress(getActivity());
		progressDialog.show();
		isRequested = true;
		// Registered so that the next gateway event dismisses the progress dialog; it stays
		// registered until onDestroyView.
		GatewayManager.getInstance().registerListener(this);
		SetupTriggerManager.getInstance().setIfThenTriggerActivationMode(item.getTrigger(), mode);
	}

	@Override
	public void onEditClick(int position, SmartAutomationItem item)
	{
		onEditClicked(position, item);
	}

	@Override
	public void onDeleteClick(int position, final SmartAutomationItem item)
	{
		onDeleteClicked(position, item);
	}

	@Override
	public boolean isInstance(Device device)
	{
		return isInstanceOf(device);
	}

	/**
	 * By default no device matches, so getAssociatedDevices returns an empty list unless a
	 * subclass overrides this.
	 */
	protected boolean isInstanceOf(Device device)
	{
		return false;
	}

	protected void onAddClicked(Device d)
	{
		// Default nothing should happen
	}

	protected void onEditClicked(int position, SmartAutomationItem item)
	{
		// Default nothing should happen
	}

	protected void onDeleteClicked(int position, final SmartAutomationItem item)
	{
		// Items without a device URL cannot be deleted. An item that passes must also have a
		// trigger, because its label is read below.
		if (item.getDeviceUrl() == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_delete);

		TextView tvDialog = (TextView) dialog.findViewById(R.id.txt_dia);
		Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
		Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);

		// Replaces the ${type} placeholder with the trigger label in double quotes.
		tvDialog.setText(getStringFromRes(R.string.config_protocol_io_workflow_js_delete_confirm_connexoon).replace(
				"${type}", "\"" + item.getTrigger().getLabel() + "\""));

		btnNo.setText(getString(R.string.config_common_js_no));
		btnYes.setText(getString(R.string.config_common_js_yes));

		btnNo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		btnYes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// The flag is set before the request so that the trigger event that follows
				// refreshes the adapter.
				isRequested = true;
				progressDialog = showProgress(getActivity());
				progressDialog.show();
				GatewayManager.getInstance().registerListener(ConnexoonSmartAutomationListFragment.this);
				SetupTriggerManager.getInstance().deleteSetupTrigger(item.getTrigger());
			}
		});

		dialog.show();
	}

	/**
	 * The posted runnable dismisses the progress dialog, reloads the list and clears the flag;
	 * without a pending request nothing happens.
	 */
	private void refreshAdapter()
	{
		if (isRequested)
		{
			mHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					mAdapter.notifyDataSetChanged();
					isRequested = false;
				}
			});
		}
	}

	@Override
	public List<Device> getAssociatedDevices()
	{
		// A null device list from the manager is returned as null; otherwise the result is a new
		// filtered list.
		List<Device> devices = DeviceManager.getInstance().getDevices();

		if (devices == null)
		{
			return null;
		}

		List<Device> arrayList = new ArrayList<Device>();

		for (Device device : devices)
		{
			if (isInstance(device))
			{
				arrayList.add(device);
			}
		}
		return arrayList;
	}

	@Override
	public void onGatewayEvent()
	{
		Log.d(TAG, "Gateway event");
		// Dismisses the dialog on any gateway event, whether or not it belongs to a request.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public void onGatewaySyncFailedEvent()
	{
		Log.d(TAG, "Gateway event failed");
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		Toast.makeText(Connexoon.CONTEXT, R.string.core_errors_js_gatewaysyncfailed, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onSetupTriggerCreatedEvent()
	{
		// NOOP
	}

	@Override
	public void onSetupTriggerEvent()
	{
		// Reloads the list only if this fragment has a request pending.
		refreshAdapter();
	}

	@Override
	public void onSetupTriggerUpdatedEvent()
	{
		// NOOP
	}

	@Override
	public void onSetupTriggerDeletedEvent()
	{
		// NOOP
	}

	/**
	 * Returns the triggers that have effects and a known condition device, limited to the given device url when one is given
	 * @param deviceUrlToExclude
	 * @return
	 */
	private List<SetupTrigger> getAllAutomationsDevicesExcept(String deviceUrlToExclude)
	{

		List<SetupTrigger> allIfThenTriggers = SetupTriggerManager.getInstance().getAllIfThenTriggers();

		if (allIfThenTriggers == null)
		{
			return null;
		}

		List<SetupTrigger> arrayList = new ArrayList<SetupTrigger>();
		arrayList.clear();

		for (SetupTrigger trigger : allIfThenTriggers)
		{
			if (trigger.getConditionBlock() == null)
			{
				continue;
			}
			String deviceUrl = trigger.getConditionBlock().getDeviceUrl();

			if (!TextUtils.isEmpty(deviceUrl)
					&& (TextUtils.isEmpty(deviceUrlToExclude) || deviceUrlToExclude.equalsIgnoreCase(deviceUrl)))
			{
				if (DeviceManager.getInstance().getDeviceByUrl(deviceUrl) != null)
				{
					// Triggers without effects are not counted as automations.
					if (trigger.getEffects() == null || trigger.getEffects().size() <= 0)
					{
						continue;
					}
					arrayList.add(trigger);
				}
			}
		}

		return arrayList;
	}

	/**
	 * Refuses a null device and allows a null list. It then refuses once there are 40 or more
	 * if-then triggers in total, and otherwise counts the list's triggers that carry the
	 * application tag, grouped by sensor type, against that type's limit.
	 */
	public boolean isLegalCount(Device fd, List<SetupTrigger> list)
	{

		// We need a non-null device to check for count, otherwise we wouldn't know what type to check
		if (fd == null)
		{
			return false;
		}

		// No list means that we can't check anything therefore we'll allow it anyways
		if (list == null)
		{
			return true;
		}

		List<SetupTrigger> allIfThenTriggers = SetupTriggerManager.getInstance().getAllIfThenTriggers();
		if (allIfThenTriggers != null)
		{
			// This limit counts every if-then trigger, not only those in the list.
			if (allIfThenTriggers.size() >= 40)
			{
				return false;
			}
		}

		int c_contact_count = 0;
		int c_temperature_count = 0;
		int c_luminance_count = 0;

		String applicationTagForTrigger = Connexoon.getApplicationTagForTrigger();

		for (SetupTrigger setupTrigger : list)
		{
			String metaData = setupTrigger.getMetaData();
			if (!TextUtils.isEmpty(metaData) && metaData.equalsIgnoreCase(applicationTagForTrigger))
			{
				// Assumes a non-null condition block, which holds for lists from
				// getAllAutomationsDevicesExcept because it skips null blocks.
				String deviceUrl = setupTrigger.getConditionBlock().getDeviceUrl();
				Device d = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
				if (d == null)
				{
					continue;
				}
				if (d instanceof ContactSensor)
				{
					c_contact_count = c_contact_count + 1;
				}
				else if (d instanceof LuminanceSensor)
				{
					c_luminance_count = c_luminance_count + 1;

				}
				else if (d instanceof TemperatureSensor)
				{
					c_temperature_count = c_temperature_count + 1;
				}

			}
		}

		// Were going to compare with this passed in device
		if (fd instanceof ContactSensor)
		{
			return c_contact_count < 12;
		}
		else if (fd instanceof LuminanceSensor)
		{
			return c_luminance_count < 4;
		}
		else if (fd instanceof TemperatureSensor)
		{
			return c_temperature_count < 4;
		}

		// Any other device type is refused.
		return false;
	}
}
