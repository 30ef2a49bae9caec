/*
 * Base fragment for one sensor card. It shows a name, an icon, an optional background and a
 * toggle, and the toggle shows and switches the activation mode of the if-then triggers whose
 * condition device passes the subclass's deviceIsInstance test. Those triggers are kept in
 * assosiatedTriggers, which is rebuilt from getConnexoonTriggers when the activity is created and
 * again on trigger events. onActivityCreated registers listeners with SetupTriggerManager and
 * GatewayManager, and onDestroyView removes them, so events in between re-sync the list or redraw
 * the toggle through posted runnables. Call setValue or the three-argument constructor before
 * onActivityCreated, because that is where name, icon and URL are applied to the views.
 */
package com.lorvivik.connexoon.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.listeners.SetupTriggerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.models.StaticDeviceStateCondition;
import com.drarefen.epos.provider.gateway.EPGatewayRequest;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.ui.external.togglebutton.ToggleButton;
import com.lorvivik.drarefen.BoxUpdateManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ConnexoonSensorFragment extends ConnexoonPagerFragment implements SetupTriggerListener, View.OnClickListener
{
	/**
	 * Triggers tied to this sensor's device type. syncAssosiatedTriggers refills this list in
	 * place, and getAssosiatedTriggers returns the same list, so callers see later refills.
	 */
	private List<SetupTrigger> assosiatedTriggers = new ArrayList<SetupTrigger>();
	protected static final String TAG_TIMER = "tag_timer";

	/**
	 * A null URL leaves the toggle disabled in onActivityCreated.
	 */
	protected String mDeviceUrl = null;
	private ToggleButton mToggle;
	private String mName;
	private int mImageRes;
	private ImageView mImage;
	private TextView mTxtName;
	/**
	 * -1 means no background was set, and the layout's own image stays.
	 */
	private int mbackgroundRes = -1;
	private ImageView mImgBg;
	private View.OnClickListener mOnClickListener;
	/**
	 * Created with the fragment and used only to post toggle refreshes from gateway events.
	 */
	private Handler mGatewayHandler = new Handler();

	public ConnexoonSensorFragment()
	{

	}

	/**
	 * These values reach the views only in onActivityCreated.
	 */
	public ConnexoonSensorFragment(String name, String deviceUrl, int imageRes)
	{
		this.mName = name;
		this.mDeviceUrl = deviceUrl;
		this.mImageRes = imageRes;
	}

	public void setSensorBackground(int resId)
	{
		this.mbackgroundRes = resId;
	}

	/**
	 * Same effect as the three-argument constructor; the views pick it up only if this runs before
	 * onActivityCreated.
	 */
	public void setValue(String name, String urlDevice, int iconInt)
	{
		mName = name;
		mDeviceUrl = urlDevice;
		mImageRes = iconInt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// The views found here are bound later, in onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_sensor, container, false);

		mTxtName = (TextView) view.findViewById(R.id.txt_name);
		mImage = (ImageView) view.findViewById(R.id.image_sensor);
		mToggle = (ToggleButton) view.findViewById(R.id.toggle);
		mImgBg = (ImageView) view.findViewById(R.id.img_background);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Paired with the unregister call in onDestroyView; while registered, trigger events
		// re-sync the list.
		SetupTriggerManager.getInstance().registerListener(this);

		// Must run before handleToggleButton, which reads the list to choose the toggle state.
		syncAssosiatedTriggers();

		mImage.setOnClickListener(this);

		mImage.setImageResource(mImageRes);

		mTxtName.setText(mName);

		if (mbackgroundRes != -1)
		{
			mImgBg.setImageResource(mbackgroundRes);
		}

		// Only a sensor with a device URL draws its toggle state from triggers; otherwise the
		// toggle is disabled.
		if (mDeviceUrl != null)
		{
			mDeviceUrl.equals(TAG_TIMER);
			mToggle.setOffColor(Color.GRAY);
			handleToggleButton();
		}
		else
		{
			mToggle.setEnabled(false);
		}

		// The toggle is only dimmed here; the click handler shows the blocked alert instead of
		// acting.
		if (BoxUpdateManager.getInstance().blockDeviceControlOnly())
		{
			mToggle.setAlpha(0.5f);
		}

		// Checks run in order: update block, empty trigger list, then subclass confirmation with
		// the state before the flip. Example: the toggle is off, canProceedWithActivation(false)
		// returns true, toggle() turns it on, and every associated trigger is set active.
		mOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (BoxUpdateManager.getInstance().blockDeviceControlOnly())
				{
					BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());
					return;
				}

				if (assosiatedTriggers.size() == 0)
				{
					return;
				}

				if (!canProceedWithActivation(mToggle.isToggleOn()))
				{
					return;
				}

				mToggle.toggle();

				// If the gateway lacks TRIGGERS_SENSORS, a request to enable sensor trigger
				// activation goes to the current gateway before the modes are set.
				if (!isProgrammationActivated())
				{
					Gateway gateWay = GatewayManager.getInstance().getCurrentGateWay();
					if (null != gateWay)
					{
						EPGatewayRequest.updateSensorTriggersActivation(true, gateWay.getGateWayId());
					}
				}
				activateTriggers(mToggle.isToggleOn());
			}
		};
		mToggle.setOnClickListener(mOnClickListener);

		GatewayManager.getInstance().registerListener(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		SetupTriggerManager.getInstance().unregisterListener(this);

		GatewayManager.getInstance().unregisterListener(this);
	}

	/**
	 * Receives the result of getDeviceByUrl, which can be null for an unknown URL.
	 */
	protected abstract boolean deviceIsInstance(Device device);

	public String getSensorName()
	{
		return mName;
	}

	public ToggleButton getToggleButton()
	{
		return mToggle;
	}

	@Override
	protected void onDisableFence()
	{
		// Default nothing should happen
	}

	@Override
	protected void onHomeEditClicked()
	{
		// Default nothing should happen
	}

	/**
	 * Sets every associated trigger to active or inactive through SetupTriggerManager; an empty
	 * list changes nothing.
	 */
	private void activateTriggers(boolean activate)
	{
		SetupTrigger.TriggerMode triggerMode = activate ? SetupTrigger.TriggerMode.active : SetupTrigger.TriggerMode.inactive;

		for (SetupTrigger trigger : assosiatedTriggers)
		{
			SetupTriggerManager.getInstance().setIfThenTriggerActivationMode(trigger, triggerMode);
		}
	}

	private void syncAssosiatedTriggers()
	{
		// Cleared first so that triggers no longer returned drop out of the list.
		assosiatedTriggers.clear();
		List<SetupTrigger> connexoonTriggers = getConnexoonTriggers();

		for (SetupTrigger trigger : connexoonTriggers)
		{
			if (deviceIsInstance(DeviceManager.getInstance().getDeviceByUrl(trigger.getConditionBlock().getDeviceUrl())))
			{
				assosiatedTriggers.add(trigger);
			}
		}
	}

	/**
	 * Static variant that keeps only triggers whose condition device is a ContactSensor; an
	 * unknown URL gives null, which fails instanceof and is skipped.
	 */
	public static List<SetupTrigger> getConnexoonTriggersContact()
	{
		List<SetupTrigger> connexoonTriggers = getConnexoonTriggers();

		List<SetupTrigger> contactTriggers = new java.util.ArrayList<SetupTrigger>();

		for (SetupTrigger trigger : connexoonTriggers)
		{

			Device foundDevice = DeviceManager.getInstance().getDeviceByUrl(trigger.getConditionBlock().getDeviceUrl());

			if (foundDevice instanceof ContactSensor)
			{
				contactTriggers.add(trigger);
			}
		}
		return contactTriggers;
	}

	/**
	 * Returns a new list of triggers whose metadata equals the application tag and whose condition
	 * device URL resolves to a known device. It is empty when there are no triggers or no tag.
	 */
	public static List<SetupTrigger> getConnexoonTriggers()
	{
		List<SetupTrigger> platformTriggers = new ArrayList<SetupTrigger>();
		List<SetupTrigger> allIfThenTriggers = SetupTriggerManager.getInstance().getAllIfThenTriggers();

		if (allIfThenTriggers == null || allIfThenTriggers.size() == 0)
		{
			return platformTriggers;
		}

		String applicationTagForTrigger = Connexoon.getApplicationTagForTrigger();

		// Without a tag no metadata can match, so the result is empty.
		if (applicationTagForTrigger == null)
		{
			return platformTriggers;
		}

		for (SetupTrigger trigger : allIfThenTriggers)
		{
			String metaData = trigger.getMetaData();

			if (applicationTagForTrigger.equals(metaData))
			{
				StaticDeviceStateCondition conditionBlock = trigger.getConditionBlock();
				if (conditionBlock == null)
				{
					continue;
				}
				String deviceUrl = conditionBlock.getDeviceUrl();
				if (deviceUrl != null)
				{
					Device foundDevice = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
					if (foundDevice != null)
					{
						platformTriggers.add(trigger);
					}
				}
			}
		}
		return platformTriggers;
	}

	/**
	 * When the gateway lacks the function, the toggle is forced off. Otherwise it is turned on if
	 * any trigger is active or scheduled; if none is, the toggle is left as it was.
	 */
	private void handleToggleButton()
	{
		if (mDeviceUrl != null)
		{
			if (assosiatedTriggers != null)
			{
				if (!isProgrammationActivated())
				{
					mToggle.setToggleOff();
				}
				else
				{
					// Iterating over a copy keeps the loop independent of any refill of
					// assosiatedTriggers.
					List<SetupTrigger> list = new ArrayList<SetupTrigger>(assosiatedTriggers);
					for (SetupTrigger trigger : list)
					{
						SetupTrigger.TriggerMode triggerMode = trigger.getMode();
						if (SetupTrigger.TriggerMode.active == triggerMode || SetupTrigger.TriggerMode.scheduled == triggerMode)
						{
							mToggle.setToggleOn();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * True only when a current gateway exists and it reports TRIGGERS_SENSORS.
	 */
	private boolean isProgrammationActivated()
	{
		Gateway gatewayForCurrentSite = GatewayManager.getInstance().getCurrentGateWay();

		if (gatewayForCurrentSite != null)
		{
			return gatewayForCurrentSite.haveFunction("TRIGGERS_SENSORS");
		}

		return false;
	}

	@Override
	public void onSetupTriggerCreatedEvent()
	{
		// NOOP
	}

	@Override
	public void onSetupTriggerEvent()
	{
		// Only a visible fragment re-syncs, and the rebuild is deferred through the posted
		// runnable. The toggle itself is not redrawn here.
		if (isVisible())
		{
			handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					syncAssosiatedTriggers();
				}
			});
		}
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

	@Override
	public void onClick(View v)
	{
		// Only the sensor image is routed, to onHomeEditClicked, which does nothing unless a
		// subclass overrides it.
		switch (v.getId())
		{
			case R.id.image_sensor:
				onHomeEditClicked();
				break;
		}
	}

	@Override
	public void onGatewayEvent()
	{
		if (mGatewayHandler != null)
		{
			// The toggle refresh is deferred through mGatewayHandler, and the superclass then
			// handles the event as well.
			mGatewayHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					handleToggleButton();
				}
			});
		}
		super.onGatewayEvent();
	}

	/**
	 * Returns a list of the assosiated triggers of this sensor
	 * @return List
	 */
	public List<SetupTrigger> getAssosiatedTriggers()
	{
		return assosiatedTriggers;
	}

	/**
	 * Can be overriden to prompt any caution that can happen when the user toggles the sensor activation
	 * @param status
	 * @return True to proceed
	 */
	protected boolean canProceedWithActivation(boolean status)
	{
		return true;
	}
}
