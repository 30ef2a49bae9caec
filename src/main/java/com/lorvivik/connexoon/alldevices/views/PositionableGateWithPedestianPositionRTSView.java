/*
 * Reuses the RTS gate view's open, pedestrian and close states for a positionable gate.
 * initializeWithAction keeps the steer type and sets the state from the gate's current state or
 * from the action. It also hides the RTS caption. Commands and labels are the inherited ones.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.PositionableGateWithPedestrianPosition;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.R;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * The RTS gate view (open, pedestrian, close) for a positionable gate with a pedestrian position.
 */
public class PositionableGateWithPedestianPositionRTSView extends DiscreteGateWithPedestrianPositionRTSView
{
	public PositionableGateWithPedestianPositionRTSView(Context context)
	{
		super(context);
	}

	public PositionableGateWithPedestianPositionRTSView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType)
	{
		mSteerType = steerType;
		PositionableGateWithPedestrianPosition gate = (PositionableGateWithPedestrianPosition) device;
		// The state is the gate's current one when there is no action; otherwise it is the one the
		// action leads to.
		changeState(action == null ? gate.getCurrentGateState() : gate.getClosurePositionFromAction(action));
		findViewById(R.id.rts_text).setVisibility(GONE);
		return this;
	}
}
