/*
 * Garage door view for a sliding door with a partial position. It keeps the steer type, shows the
 * door's current state or the state stored in an action, and hides the RTS text of the inherited
 * layout.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.PositionableSlidingGarageDoorWithPartialPosition;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.R;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * The garage door view with a partial position, for a sliding garage door.
 */
public class PositionableSlidingGarageDoorWithPartialPositionView extends PositionableGarageDoorWithPartialPositionView
{
	public PositionableSlidingGarageDoorWithPartialPositionView(Context context)
	{
		super(context);
	}

	public PositionableSlidingGarageDoorWithPartialPositionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType)
	{
		mSteerType = steerType;
		PositionableSlidingGarageDoorWithPartialPosition door = (PositionableSlidingGarageDoorWithPartialPosition) device;
		// With no action the door's current state is shown. Otherwise it shows the open, closed or
		// partial state that the action holds.
		changeState(action == null ? door.getCurrentState() : door.getOpenClosedPartialStateFromAction(action));
		// The rts_text view is hidden for this door.
		findViewById(R.id.rts_text).setVisibility(GONE);
		return this;
	}
}
