/*
 * Drives a sliding garage door that has discrete open, partial and closed states instead of a
 * percent. Images, labels and current actions are all computed from a PortalStates value, taken
 * from the device when no action is given and from the action otherwise. The control view is
 * inflated from a layout and configured with state images, button selectors and three commands;
 * the middle "my" command is labelled as ventilation and stands for the partial state. update()
 * copies the view's chosen state back through setState together with a localized label.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.PositionableSlidingGarageDoorWithPartialPosition;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableSlidingGarageDoorWithPartialPositionView;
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

public class CPositionableSlidingGarageDoorWithPartialPosition extends PositionableSlidingGarageDoorWithPartialPosition implements CDevice, CAmbianceDevice {

	public CPositionableSlidingGarageDoorWithPartialPosition(JSONObject json)
	{
		super(json);
	}

    @Override
	public Bitmap createImageToShow() {
		return createImageToShowForAction(null);
	}

    @Override
	public Bitmap createImageToShowForAction(Action action) {
        // Uses the current device state for a null action, and otherwise the open/closed/partial
        // state decoded from the action.
        return getImageForPortalStates(this, action == null ? getCurrentState() : getOpenClosedPartialStateFromAction(action));
	}

    /**
     * The inflated layout's root must be a PositionableSlidingGarageDoorWithPartialPositionView,
     * or the cast fails. The state images and button selectors are given in the order default,
     * open, partial, close, and the button for the default slot is -1.
     */
    @Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType) {
		PositionableSlidingGarageDoorWithPartialPositionView view = (PositionableSlidingGarageDoorWithPartialPositionView)LayoutInflater.from(context).inflate(R.layout.device_positionableslidinggaragedoorwithpartialposition_view, null, false);
		view.mapRessourceToState(R.drawable.view_rts_sliding_garage_default, R.drawable.view_pos_sliding_garage_open, R.drawable.view_pos_sliding_garage_partial, R.drawable.view_pos_sliding_garage_close);
		view.mapButtonRessourceToState(-1, R.drawable.rts_red_open_horizontal_button_selector, R.drawable.rts_red_partial_button_selector, R.drawable.rts_close_button_selector);
		// The three command names pair positionally with the three string ids: "open" with the
		// open label, "my" with the ventilation label and "close" with the close label.
		view.creatCommand("open", "my", "close", R.string.vendor_common_common_js_commands_motor_open, R.string.vendor_common_common_js_commands_motor_ventilation, R.string.vendor_common_common_js_commands_motor_close);
		view.showMyAlways();
		view.setTypeLeftRightMy();
		// Initialization with the device, action and steer type runs only after all mapping and
		// display setup calls above.
		view.initializeWithAction(this, action, steerType);
		return view;
	}

    @Override
	public Action getCurrentAction() {
		ArrayList<Command> commands = new ArrayList<Command>();
		EPOSDevicesStates.PortalStates state = getCurrentState();
		Command command = null;
		// Only OPEN, PEDESTRIAN, PARTIAL and CLOSE produce a command; any other state yields no action.
		switch (state) {
		case PARTIAL:
			command = DeviceCommandUtils.getCommandForState(state);
			break;
		case OPEN:
			command = DeviceCommandUtils.getCommandForState(state);
			break;
		case PEDESTRIAN:
			command = DeviceCommandUtils.getCommandForState(state);
			break;
		case CLOSE:
			command = DeviceCommandUtils.getCommandForState(state);
			break;
			default : break;
		}
		// A null command, which comes from the default branch, leaves the list empty, and the
		// method then returns null.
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
		return LORVIVIK_ORANGE;
	}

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
     * The label comes from the action's decoded state, so an action whose state is PEDESTRIAN or
     * UNKNOWN gets an empty command label.
     */
    @Override
	public String getActionName(Action action, boolean withUserName) {
		String commandLabel = getCommandLabel(getOpenClosedPartialStateFromAction(action));
		return DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
	}

    /**
     * The view must be the partial position view type, or the cast throws ClassCastException. Its
     * selected state is stored with a label built from that same state.
     */
    @Override
	public void update(DeviceView view) {
		PositionableSlidingGarageDoorWithPartialPositionView partialPositionView = (PositionableSlidingGarageDoorWithPartialPositionView)view;
		String commandLabel = getCommandLabel(partialPositionView.getState());
		String commandDesignation = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		setState(partialPositionView.getState(), commandDesignation, false);
	}

    @Override
	public boolean isActionPresentForSteerType(Action action, SteerType pSteerType) {
		return true;
	}

    /**
     * Only OPEN, CLOSE and PARTIAL produce text, and PARTIAL uses the ventilation string. Every
     * other state returns an empty string, and a null state makes the switch throw
     * NullPointerException.
     */
    private static String getCommandLabel(EPOSDevicesStates.PortalStates portalState) {
		String commandLabel = "";
		switch (portalState) {
		case OPEN:
			commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
			break;

		case CLOSE:
			commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
			break;

		case PARTIAL:
			commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_ventilation);
			break;
		default:
			break;
		}
		return commandLabel;
	}

    /**
     * Appends a suffix to the device's default drawable name. OPEN gives "_0", CLOSE "_100" and
     * PARTIAL "_50", matching the percent-style names, while PEDESTRIAN and UNKNOWN get word
     * suffixes. Any other state keeps the bare default name.
     */
    public static Bitmap getImageForPortalStates(Device device, EPOSDevicesStates.PortalStates state) {
		String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
		switch (state) {
		case OPEN:
			resourceName = resourceName + "_0";
			break;
		case PEDESTRIAN:
			resourceName = resourceName + "_pedestrian";
			break;
		case CLOSE:
			resourceName = resourceName + "_100";
			break;
		case UNKNOWN:
			resourceName = resourceName + "_unknown";
			break;
		case PARTIAL:
			resourceName = resourceName + "_50";
			break;
		}
		return 	DeviceImageHelper.getBitmapForResourceName(resourceName);
	}

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isOpen) {
        return null;
    }
}
