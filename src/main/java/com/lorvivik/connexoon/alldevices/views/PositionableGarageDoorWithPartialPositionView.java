/*
 * Drives a garage door through the RTS gate view's discrete states and adds PARTIAL. The middle
 * button sets PARTIAL. shown maps PARTIAL to PEDESTRIAN for the buttons and picture only.
 * getCommand and getLabelActionGroup test getState for PARTIAL, so they can send and name it apart
 * from the gate's own states.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates;
import com.drarefen.epos.device.overkiz.PositionableGarageDoorWithPartialPosition;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

/**
 * The RTS view for a garage door with a partial (ventilation) position: its middle button and
 * picture, the "my" ones of the gate view, stand for PARTIAL.
 */
public class PositionableGarageDoorWithPartialPositionView extends DiscreteGateWithPedestrianPositionRTSView
{
	public PositionableGarageDoorWithPartialPositionView(Context context)
	{
		super(context);
	}

	public PositionableGarageDoorWithPartialPositionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// This is set after super.onFinishInflate, so it is the click handler left on the middle
		// button.
		findViewById(R.id.img_rts_my).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeState(PortalStates.PARTIAL);
				DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
			}
		});
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType)
	{
		mSteerType = steerType;
		PositionableGarageDoorWithPartialPosition door = (PositionableGarageDoorWithPartialPosition) device;
		// Without an action the state is the door's current one; otherwise it is the state the
		// action leads to.
		changeState(action == null ? door.getCurrentState() : door.getOpenClosedPartialStateFromAction(action));
		findViewById(R.id.rts_text).setVisibility(GONE);
		return this;
	}

	/**
	 * The middle button stays visible whatever the type.
	 */
	public void showMyAlways()
	{
		findViewById(R.id.img_rts_my).setVisibility(VISIBLE);
	}

	/**
	 * Up, middle and down buttons (a door that opens upwards).
	 */
	public void setTypeUpDowntMy()
	{
		// Starts from the left-right-my layout, then sets the type and swaps the left and right
		// buttons for up and down.
		setTypeLeftRightMy();
		mType = RTSViewType.upDownMy;
		findViewById(R.id.img_rts_up).setVisibility(VISIBLE);
		findViewById(R.id.img_rts_down).setVisibility(VISIBLE);
		findViewById(R.id.img_rts_left).setVisibility(GONE);
		findViewById(R.id.img_rts_right).setVisibility(GONE);
	}

	/**
	 * PARTIAL is shown with the middle button and picture.
	 */
	private static PortalStates shown(PortalStates state)
	{
		// For example, PARTIAL gives PEDESTRIAN so the middle button lights up, and OPEN or any
		// other state passes through unchanged.
		return state == PortalStates.PARTIAL ? PortalStates.PEDESTRIAN : state;
	}

	@Override
	public void setButtonState(PortalStates state)
	{
		super.setButtonState(shown(state));
	}

	@Override
	public void onStateChange(PortalStates state)
	{
		super.onStateChange(shown(state));
	}

	@Override
	public ArrayList<Command> getCommand()
	{
		// Every other state uses the gate view's command, while PARTIAL gets a single command for
		// that state.
		if (getState() != PortalStates.PARTIAL)
		{
			return super.getCommand();
		}
		ArrayList<Command> commands = new ArrayList<Command>(1);
		commands.add(DeviceCommandUtils.getCommandForState(PortalStates.PARTIAL));
		return commands;
	}

	@Override
	public String getLabelActionGroup()
	{
		// The label uses the middle button's string only when its resource id is above 0;
		// otherwise the gate view supplies the label.
		if (getState() == PortalStates.PARTIAL && mRessourceIdMy > 0)
		{
			return getResources().getString(mRessourceIdMy);
		}
		return super.getLabelActionGroup();
	}
}
