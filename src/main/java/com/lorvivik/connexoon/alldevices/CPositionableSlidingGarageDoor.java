/*
 * Adapts the library sliding garage door model to the app: it renders a drawable chosen by closure
 * percent, supplies its control view, and converts between a percent position and Actions. With no
 * action, images and getCurrentAction() use the current closure position; with an action, they use
 * the position stored in that action. update() reads the percent back from the control view and
 * stores it with a localized label via setClosurePosition. Drawable names combine the device's
 * default resource name with the mapped position.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableSlidingGarageDoor;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableSlidingGarageDoorView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSGarageGate;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;

import org.json.JSONObject;

public class CPositionableSlidingGarageDoor extends PositionableSlidingGarageDoor implements CDevice, CAmbianceDevice {

	public CPositionableSlidingGarageDoor(JSONObject json)
	{
		super(json);
	}

    @Override
	public Bitmap createImageToShow() {
		return createImageToShowForAction(null);
	}

    /**
     * Falls back to the device's current closure position when no action is supplied, so a null
     * action shows the live state.
     */
    @Override
	public Bitmap createImageToShowForAction(Action action) {
        return getImageForPosition(this, action == null ? getCurrentClosurePosition() : getClosurePositionFromAction(action));
	}

    @Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType) {
		return new PositionableSlidingGarageDoorView(context).initializeWithAction(this, action, steerType);
	}

    /**
     * Builds a one-command Action from the current closure position. If DeviceCommandUtils yields
     * no command, the list stays empty and null is returned instead of an Action with no commands.
     */
    @Override
	public Action getCurrentAction() {
		ArrayList<Command> commands = new ArrayList<Command>();
		Command command = DeviceCommandUtils.getCommandForClosureOrOpenClose(getCurrentClosurePosition());
		if (command != null) {
			commands.add(command);
		}
		if (commands.size() < 1) {
			return null;
		}
		Action action = new Action(getDeviceUrl());
		action.setCommands(commands);
		return action;
	}

    @Override
	public int getResourceColorId() {
		return LORVIVIK_RED;
	}

    /**
     * Returns the gate and garage door message id, the same one the other gate classes in this
     * package return.
     */
    @Override
	public int getWarningTextId() {
		return R.string.gateandgaragedoormessagekey;
	}

    @Override
	public CDeviceDataSource getDeviceDataSource() {
		return new DSGarageGate();
	}

    @Override
	public boolean isInActionGroup() {
		return true;
	}

    @Override
	public boolean isInCalendarDay() {
		return true;
	}

    /**
     * Derives the label from the action's closure position, so 100 gives the close text, then
     * DeviceHelper decorates it with the device label.
     */
    @Override
	public String getActionName(Action action, boolean withUserName) {
		String commandLabel = getCommandLabel(getClosurePositionFromAction(action));
		return DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
	}

    /**
     * The view must be a PositionableSlidingGarageDoorView, or the cast throws ClassCastException.
     * Its position supplies both the label and the stored closure position.
     */
    @Override
	public void update(DeviceView view) {
		PositionableSlidingGarageDoorView positionableSlidingGarageDoorView = (PositionableSlidingGarageDoorView)view;

		String commandLabel = getCommandLabel(positionableSlidingGarageDoorView.getPosition());
		String commandDesignation = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		setClosurePosition(positionableSlidingGarageDoorView.getPosition(), commandDesignation, true);
	}

    @Override
	public boolean isActionPresentForSteerType(Action action, SteerType pSteerType) {
		return true;
	}

    /**
     * Uses the same mapping as the screen helper: 0 gives open, 100 gives close, and any other
     * value is substituted into the "${pos}" template. Resources are read through
     * Connexoon.CONTEXT.
     */
    public static String getCommandLabel(int closureValue) {
		String commandLabel = "";
		if (closureValue == 100) {
			commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		} else if (closureValue == 0) {
			commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		} else {
			commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat)
					.replace("${pos}", closureValue+"");
		}
		return commandLabel;
	}

    /**
     * Replaces -1 with 50 and maps the value through DeviceStateUtils. It then appends the result
     * to the device's default resource name, so the drawable depends on the device rather than on
     * a fixed prefix.
     */
    public static Bitmap getImageForPosition(Device device, int position) {
		if(position == -1) {
			position = 50;
		}
		position = DeviceStateUtils.getValueForDeviceStateValue(position);
		String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device) + "_" +  position;
		return 	DeviceImageHelper.getBitmapForResourceName(resourceName);
	}

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isOpen) {
        return null;
    }
}
