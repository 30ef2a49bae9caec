/*
 * Shows an on/off selector for an exterior heater and turns the chosen state into a device
 * command. Each constructor inflates the layout, and the two buttons feed onClick, which records
 * the state through setCurrentState and then notifies the parent. initializeWithAction seeds that
 * state from the device or from an action. getCommand and getLabelActionGroup read the same field
 * afterwards, so both reflect the last click or the initial state.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DiscreteExteriorHeating;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CDiscreteExteriorHeating;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

public class DiscreteExteriorHeatingView extends RelativeLayout implements DeviceView, View.OnClickListener
{
	private AppCompatImageButton mOn;
	private AppCompatImageButton mOff;
	private AppCompatImageView mMainImage;

	/**
	 * Starts as UNKNOWN, so before initialisation or a click getCommand returns an empty list and
	 * no button is selected.
	 */
	private EPOSDevicesStates.OnOffState mOnOffStates = EPOSDevicesStates.OnOffState.UNKNOWN;

	public DiscreteExteriorHeatingView(Context context)
	{
		super(context);
		init();
	}

	public DiscreteExteriorHeatingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DiscreteExteriorHeatingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view (third argument true) makes the children reachable by the
		// findViewById calls that follow.
		inflater.inflate(R.layout.device_discrete_exterior_heating_view, this, true);

		mMainImage = (AppCompatImageView) findViewById(R.id.img_main);

		mOn = (AppCompatImageButton) findViewById(R.id.btn_on);
		mOff = (AppCompatImageButton) findViewById(R.id.btn_off);

		mOn.setOnClickListener(this);
		mOff.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.btn_on)
		{
			setCurrentState(EPOSDevicesStates.OnOffState.ON);
		}
		else if (id == R.id.btn_off)
		{
			setCurrentState(EPOSDevicesStates.OnOffState.OFF);
		}

		// Runs after either branch, and also for any other id; the parent must be a
		// TouchLinearLayout or the cast throws ClassCastException.
		DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
	}

	/**
	 * Keeps the field, button selection and main image in step: ON selects only the on button, OFF
	 * only the off button, and UNKNOWN neither, with the default image.
	 */
	private void setCurrentState(EPOSDevicesStates.OnOffState onOffStates)
	{
		this.mOnOffStates = onOffStates;

		mOn.setSelected(mOnOffStates == EPOSDevicesStates.OnOffState.ON);
		mOff.setSelected(mOnOffStates == EPOSDevicesStates.OnOffState.OFF);

		switch (mOnOffStates)
		{
			case UNKNOWN:
				mMainImage.setImageResource(R.drawable.view_heating_default);
				break;
			case ON:
				mMainImage.setImageResource(R.drawable.view_heating_on);
				break;
			case OFF:
				mMainImage.setImageResource(R.drawable.view_heating_off);
				break;
		}
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType mSteerType)
	{
		DiscreteExteriorHeating discreteExteriorHeatingDevice = (DiscreteExteriorHeating) device;
		EPOSDevicesStates.OnOffState onOffState;

		// With no action the view shows the device's current state; with an action it shows the
		// state that action carries.
		if (action == null)
		{
			onOffState = discreteExteriorHeatingDevice.getCurrentOnOffState();
		}
		else
		{
			onOffState = discreteExteriorHeatingDevice.getOnOffStateFromAction(action);
		}

		this.mOnOffStates = onOffState;
		setCurrentState(onOffState);

		return this;
	}

	@Override
	public String getLabelActionGroup()
	{
		// The label is derived from the same state that getCommand uses, so both describe the same
		// choice.
		return CDiscreteExteriorHeating.getCommandLabel(mOnOffStates);
	}

	@Override
	public ArrayList<Command> getCommand()
	{
		// Capacity one because at most one command is added; UNKNOWN matches no case, so the list
		// comes back empty.
		ArrayList<Command> commandArrayList = new ArrayList<>(1);

		switch (mOnOffStates)
		{
			case ON:
				commandArrayList.add(DeviceCommandUtils.getOnCommand());
				break;
			case OFF:
				commandArrayList.add(DeviceCommandUtils.getOffCommand());
				break;
		}

		return commandArrayList;
	}

	@Override
	public void registerDeviceViewListener(IDeviceViewListener listener)
	{

	}

	public EPOSDevicesStates.OnOffState getOnOffState()
	{
		return mOnOffStates;
	}

	@Override
	public void consumeFirstTouch(boolean isTouch)
	{

	}

	@Override
	public void clear()
	{

	}
}
