/*
 * Wraps the library positionable screen model with the app's display, control and labelling hooks.
 * With no action, the image depends only on the controllable type; with an action, it depends on
 * the closure position that the action carries, turned into a "device_state_positionablescreen_"
 * drawable name. The control view edits a percent position, and update() writes it back through
 * setClosurePosition together with a localized label. getCurrentAction() turns the stored target
 * closure state back into a one-command Action.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableScreenUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionabelScreen.PositionableScreenView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;

import org.json.JSONObject;

public class CPositionableScreenUno extends PositionableScreenUno implements CDevice, CAmbianceDevice {

	public CPositionableScreenUno(JSONObject json)
	{
		super(json);
	}

    @Override
	public Bitmap createImageToShow() {
		return createImageToShowForAction(null);
	}

    /**
     * With no action, the picture depends only on the controllable name. The exterior awning
     * component gets the exterior drawable, while the interior blind and any other controllable
     * get the same plain screen drawable.
     */
    @Override
	public Bitmap createImageToShowForAction(Action action) {
		if (action == null) {
            if(getControllable().equals("io:VerticalInteriorBlindUnoIOComponent")) {
                return DeviceImageHelper.getBitmap(R.drawable.device_state_updownscreen);
            } else if(getControllable().equals("io:VerticalExteriorAwningUnoIOComponent")) {
                return DeviceImageHelper.getBitmap(R.drawable.device_state_updownexteriorscreen);
            } else {
                return DeviceImageHelper.getBitmap(R.drawable.device_state_updownscreen);
            }
		}
		// The action's closure position may be -1; it is passed as is to getImageForPosition,
		// which replaces -1 with 50.
		return getImageForPosition("device_state_positionablescreen", getClosurePositionFromAction(action));
	}

    @Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType) {
		return new PositionableScreenView(context).initializeWithAction(this, action, steerType);
	}

    /**
     * Builds an Action that would drive the device to its stored target closure state, or returns
     * null when that state is -1.
     */
    @Override
	public Action getCurrentAction() {

		if (getTargetClosureState() == -1) {
			return null;
		}

		ArrayList<Command> commands = new ArrayList<Command>();
		int value = getTargetClosureState();
		// Clamps the value into 0..100, so 130 becomes 100 and -5 becomes 0; only -1 itself was
		// treated as "no target" above.
		if (value < 0) {
			value = 0;
		} else if (value > 100) {
			value = 100;
		}
		Command command = DeviceCommandUtils.getCommandForClosureOrOpenClose(value);
		commands.add(command);
		Action action = new Action(getDeviceUrl());
		action.setCommands(commands);
		return action;
	}

    @Override
	public int getResourceColorId() {
		return LORVIVIK_ORANGE;
	}

    @Override
	public int getWarningTextId() {
		return -1;
	}

    @Override
	public CDeviceDataSource getDeviceDataSource() {
		return new DSDefault();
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
     * Labels an existing action from the closure position it carries, then lets DeviceHelper
     * combine that label with the device's name, with or without the user name.
     */
    @Override
	public String getActionName(Action action, boolean withUserName) {
		String commandLabel = getCommandLabel(getClosurePositionFromAction(action));
		return DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
	}

    /**
     * The view must be a PositionableScreenView, or the cast throws ClassCastException. Its
     * percent is read twice: once for the label and once for the position stored with that label.
     */
    @Override
	public void update(DeviceView view) {

		PositionableScreenView positionableScreenView = (PositionableScreenView) view;
		String commandLabel = getCommandLabel(positionableScreenView.getPositionPercent());
		String commandDesignation = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		setClosurePosition(positionableScreenView.getPositionPercent(),commandDesignation);

	}

    @Override
	public boolean isActionPresentForSteerType(Action action, SteerType pSteerType) {
		return true;
	}

    /**
     * Maps a closure percent to a localized command text. 100 gives the close label, 0 gives the
     * open label, and any other value fills "${pos}" in the set-at template, so 40 yields that
     * template with "40". Strings are read through the static Connexoon.CONTEXT, which must be
     * non-null when this is called.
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
     * Builds a drawable name from a prefix and a position. -1 is first replaced by 50, then the
     * value is passed through DeviceStateUtils.getValueForDeviceStateValue, and the result is
     * appended after an underscore to the prefix.
     */
    public static Bitmap getImageForPosition(String imageRadical, int position) {
        if(position == -1) {
            position = 50;
        }
        position = DeviceStateUtils.getValueForDeviceStateValue(position);
        String resourceName = imageRadical + "_" +  position;
        return DeviceImageHelper.getBitmapForResourceName(resourceName);
    }

    /**
     * Returns null for every ambiance type and open flag.
     */
    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isOpen) {
        return null;
    }
}
