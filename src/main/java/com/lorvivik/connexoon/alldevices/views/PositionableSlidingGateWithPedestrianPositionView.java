/*
 * Gate control for a sliding gate with a pedestrian position, built on the RTS gate view. After
 * inflation it maps its own pictures, button selectors and the open, my and close commands to the
 * gate's states. initializeWithAction then shows the gate's current state or the one stored in an
 * action.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.PositionableSlidingGateWithPedestrianPosition;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.R;
import com.lorvivik.drarefen.enums.SteerType;

/**
 * The RTS gate view (open on the left, pedestrian, close on the right) for a sliding gate with a
 * pedestrian position; it sets its own pictures and commands.
 */
public class PositionableSlidingGateWithPedestrianPositionView extends DiscreteGateWithPedestrianPositionRTSView
{
	public PositionableSlidingGateWithPedestrianPositionView(Context context)
	{
		super(context);
	}

	public PositionableSlidingGateWithPedestrianPositionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// A default picture followed by the open, pedestrian and close pictures of a sliding gate.
		mapRessourceToState(R.drawable.view_rts_gate_pedestrian_default, R.drawable.view_rts_sliding_gate_open,
				R.drawable.view_rts_sliding_gate_pedestrian, R.drawable.view_rts_sliding_gate_close);
		mapButtonRessourceToState(-1, R.drawable.rts_red_open_horizontal_button_selector, R.drawable.rts_red_pedistrian_selector,
				R.drawable.rts_red_horiontal_close_button_selector);
		// The pedestrian position is sent as the "my" command and paired with the pedestrian
		// label.
		creatCommand("open", "my", "close", R.string.vendor_common_common_js_commands_motor_open,
				R.string.vendor_common_common_js_commands_motor_pedestrian, R.string.vendor_common_common_js_commands_motor_close);
		setTypeLeftRightMy();
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType)
	{
		mSteerType = steerType;
		PositionableSlidingGateWithPedestrianPosition gate = (PositionableSlidingGateWithPedestrianPosition) device;
		// A closure position read from an action is passed to changeState in the same way as the
		// current gate state.
		changeState(action == null ? gate.getCurrentGateState() : gate.getClosurePositionFromAction(action));
		findViewById(R.id.rts_text).setVisibility(GONE);
		return this;
	}
}
