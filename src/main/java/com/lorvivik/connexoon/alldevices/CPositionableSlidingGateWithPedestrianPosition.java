/*
 * Represents a sliding gate whose positions are the discrete states open, closed and pedestrian,
 * wrapping the library model for display and control. The gate state comes from the device, or
 * from an action when one is given, and feeds image selection, the current-action builder and the
 * label helper. The control view is inflated from a layout and initialized with this device.
 * update() writes the state the user picked back through setClosurePosition with a localized
 * label.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.PositionableSlidingGateWithPedestrianPosition;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableSlidingGateWithPedestrianPositionView;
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

public class CPositionableSlidingGateWithPedestrianPosition extends PositionableSlidingGateWithPedestrianPosition implements CDevice, CAmbianceDevice {

	public CPositionableSlidingGateWithPedestrianPosition(JSONObject json)
	{
		super(json);
	}

    @Override
	public Bitmap createImageToShow() {
		return createImageToShowForAction(null);
	}

    /**
     * Starts from the current gate state and replaces it with the state decoded from the action
     * when one is given. Because createImageToShow() passes null, it always shows the current gate
     * state.
     */
    @Override
	public Bitmap createImageToShowForAction(Action action) {
		EPOSDevicesStates.PortalStates state = getCurrentGateState();

		if (action != null) {
			state = getClosurePositionFromAction(action);
		}

		return getImageForPortalStates(state);
	}

    @Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType) {
		// The inflated layout's root must be a PositionableSlidingGateWithPedestrianPositionView,
		// otherwise the cast throws ClassCastException.
		return ((PositionableSlidingGateWithPedestrianPositionView)LayoutInflater.from(context).inflate(R.layout.device_posslidinggatewithpedestrianposition, null, false)).initializeWithAction(this, action, steerType);
	}

    /**
     * Returns null when the gate state is UNKNOWN or when DeviceCommandUtils gives no command for
     * the state. Otherwise it returns an Action for this device's URL holding that single command.
     */
    @Override
	public Action getCurrentAction() {
		if (getCurrentGateState() == EPOSDevicesStates.PortalStates.UNKNOWN) {
			return null;
		}
		ArrayList<Command> commands = new ArrayList<Command>();
		Command command = DeviceCommandUtils.getCommandForState(getCurrentGateState());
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

    @Override
	public boolean isActionPresentForSteerType(Action action, SteerType pSteerType) {
		return true;
	}
	
	/**
	 * Only CLOSE, OPEN and PEDESTRIAN set an id; any other state leaves -1, which gives an
	 * empty label.
	 */
	public static String getCommandLabel(EPOSDevicesStates.PortalStates portalState) {
		int commandId = -1;
		switch (portalState) {
		case CLOSE:
			commandId = R.string.vendor_common_common_js_commands_motor_close;
			break;
		case OPEN:
			commandId = R.string.vendor_common_common_js_commands_motor_open;
			break;
		case PEDESTRIAN:
			commandId = R.string.vendor_common_common_js_commands_motor_pedestrian;
			break;
		}
		if (commandId == -1) {
			return "";
		}
		return Connexoon.CONTEXT.getResources().getString(commandId);
	}

    @Override
	public String getActionName(Action action, boolean withUserName) {
		// The state decoded from the action picks the label; for example, PEDESTRIAN gives the
		// pedestrian text.
		String commandLabel = getCommandLabel(getClosurePositionFromAction(action));
		return DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
	}

    /**
     * The view must be the pedestrian position view type, or the cast throws ClassCastException.
     * Its selected state supplies both the label and the stored position.
     */
    @Override
	public void update(DeviceView view) {
		PositionableSlidingGateWithPedestrianPositionView positionView = (PositionableSlidingGateWithPedestrianPositionView)view;
		String commandLabel = getCommandLabel(positionView.getState());
		String commandDesignation = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		setClosurePosition(positionView.getState(), commandDesignation, true);
	}
	
	/**
	 * Builds the drawable name from this device's default resource name. OPEN adds "_0", CLOSE
	 * adds "_100", and PEDESTRIAN and UNKNOWN add word suffixes, while any other state, PARTIAL
	 * included, keeps the bare name.
	 */
	public Bitmap getImageForPortalStates(EPOSDevicesStates.PortalStates state) {
		String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(this);
		switch (state) {
		case OPEN:
			resourceName = resourceName + "_0";
			break;
		case PEDESTRIAN:
			resourceName = resourceName + "_pieton";
			break;
		case CLOSE:
			resourceName = resourceName + "_100";
			break;
		case UNKNOWN:
			resourceName = resourceName + "_unknown";
			break;
		}
		return 	DeviceImageHelper.getBitmapForResourceName(resourceName);
	}

    /**
     * Returns null for every ambiance type and open flag.
     */
    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isOpen) {
        return null;
    }
}
