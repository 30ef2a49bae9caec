/*
 * Edits an exterior venetian blind's closure and slat orientation, with a "my" toggle that
 * replaces both. On load the toggle is checked only when the action's first command is named "my".
 * While it is checked, the view counts as touched and getCommand returns only the "my" command.
 * Otherwise getCommand returns the inherited closure-and-orientation command.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlindWP2;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

/**
 * Position and slat orientation of an exterior venetian blind with wind protection (second kind),
 * or its "my" position: the toggle below; getAnglePercent is 100 - the orientation.
 */
public class PositionableExteriorVenetianBlindWithWP2View extends PositionableOrientableView implements CompoundButton.OnCheckedChangeListener {

	private ToggleButton mMy;

	public PositionableExteriorVenetianBlindWithWP2View(Context context) {
		super(context);
		// The toggle comes from the inherited layout, and this view makes it visible.
		mMy = (ToggleButton) findViewById(R.id.my);
		mMy.setVisibility(View.VISIBLE);
		mMy.setOnCheckedChangeListener(this);
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType) {
		PositionableExteriorVenetianBlindWP2 blind = (PositionableExteriorVenetianBlindWP2) device;
		initPosition(action == null ? blind.getCurrentClosurePosition() : blind.getClosurePositionFromAction(action),
				action == null ? blind.getCurrentSlatesOrientation() : blind.getSlatesOrientationFromAction(action), false);
		// With no action, a null command list or an empty one, the toggle starts unchecked.
		mMy.setChecked(action != null && action.getCommands() != null && !action.getCommands().isEmpty()
				&& "my".equals(action.getCommands().get(0).getCommandName()));
		return this;
	}

	public int getPositionPercentRight() {
		return getPosition();
	}

	public int getAnglePercent() {
		// For example, an orientation of 30 gives an angle of 70.
		return 100 - getOrientation();
	}

	public boolean isMySelected() {
		return mMy.isChecked();
	}

	@Override
	protected boolean isTouched() {
		// A checked toggle makes the view touched even when neither slider moved.
		return super.isTouched() || isMySelected();
	}

	@Override
	public ArrayList<Command> getCommand() {
		if (!isMySelected()) {
			return super.getCommand();
		}
		ArrayList<Command> commands = new ArrayList<>(1);
		commands.add(DeviceCommandUtils.getNamedCommand("my"));
		return commands;
	}

	@Override
	protected Command getCommandForPosition(int position) {
		return DeviceCommandUtils.getNamedCommand("setClosureAndOrientation", position, getOrientation());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This runs on every check change, including a setChecked in initializeWithAction that
		// changes the state, and reports the touch to the parent TouchLinearLayout.
		DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
	}
}
