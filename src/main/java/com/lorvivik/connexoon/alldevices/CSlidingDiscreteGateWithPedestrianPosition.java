/*
 * Adapts a sliding gate with three discrete positions, open, closed and pedestrian, whose state is
 * a PortalStates value rather than a percentage. Images, labels and the update step each switch
 * over that state. update() turns the state picked in the control view into one of three gate
 * calls on the parent class. States outside the three get an empty label and trigger no gate call.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.SlidingDiscreteGateWithPedestrianPosition;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.SlidingDiscreteGateWithPedestrianPositionView;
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

public class CSlidingDiscreteGateWithPedestrianPosition extends SlidingDiscreteGateWithPedestrianPosition implements CDevice, CAmbianceDevice {

	public CSlidingDiscreteGateWithPedestrianPosition(JSONObject jsonObject) {
		super(jsonObject);
	}

    @Override
	public Bitmap createImageToShow() {
		return createImageToShowForAction(null);
	}

	@Override
	public Bitmap createImageToShowForAction(Action action) {
		getCurrentGateState();
		// Without an action, the image shows the current gate state; with one, it shows the state
		// read from the action.
		return getImageForPortalStates(this, action == null ? getCurrentGateState() : getClosurePositionFromAction(action));
	}

	@Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType) {
		// The view is inflated from a layout with no parent and attachToRoot false; the layout's
		// root must be this view class, or the cast fails.
		SlidingDiscreteGateWithPedestrianPositionView discreteDevicesView = (SlidingDiscreteGateWithPedestrianPositionView) LayoutInflater.from(context).inflate(R.layout.device_sliding_discrete_gate_with_pedestrian_view, null, false);
		return discreteDevicesView.initializeWithAction(this, action, steerType);
	}

	@Override
	public Action getCurrentAction() {
		// An unknown current state produces no action rather than a command.
		if (getCurrentGateState() == EPOSDevicesStates.PortalStates.UNKNOWN) {
			return null;
		}
		final ArrayList<Command> commands = new ArrayList<>();
		// If getCommandForState returns null, the list stays empty and the size check below
		// returns null.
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
		// Returns a real warning string id, where both window classes return -1 for none.
		return R.string.gateandgaragedoormessagekey;
	}

	@Override
	public CDeviceDataSource getDeviceDataSource() {
		return new DSGarageGate();
	}

	@Override
	public String getActionName(Action action, boolean withUserName) {
		return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getClosurePositionFromAction(action)), withUserName);
	}

	@Override
	public void update(DeviceView view) {
		// The cast assumes the view came from getControlViewForAction(); any other DeviceView type
		// throws ClassCastException.
		SlidingDiscreteGateWithPedestrianPositionView openCloseView = (SlidingDiscreteGateWithPedestrianPositionView) view;
		String commandLabel = getCommandLabel(openCloseView.getState());
		String label = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		// Each of the three states maps to one gate call with the built label and true. UNKNOWN
		// and any other state fall through with no call, so nothing is sent.
		switch (openCloseView.getState()) {
			case OPEN:
				openGate(label, true);
				break;
			case CLOSE:
				closeGate(label, true);
				break;
			case PEDESTRIAN:
				setPedestrianPosition(label, true);
				break;
		}
	}

	/**
	 * States without a case, UNKNOWN included, get -1 and so an empty label instead of a resource
	 * lookup.
	 */
	public static String getCommandLabel(EPOSDevicesStates.PortalStates state) {
		int resourceId;
		switch (state) {
			case OPEN:
				resourceId = R.string.vendor_common_common_js_commands_motor_open;
				break;
			case CLOSE:
				resourceId = R.string.vendor_common_common_js_commands_motor_close;
				break;
			case PEDESTRIAN:
				resourceId = R.string.vendor_common_common_js_commands_motor_pedestrian;
				break;
			default:
				resourceId = -1;
				break;
		}
		return resourceId == -1 ? "" : Connexoon.CONTEXT.getResources().getString(resourceId);
	}

	public static Bitmap getImageForPortalStates(Device device, EPOSDevicesStates.PortalStates state) {
		String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
		// Suffixes follow the closure scale, so OPEN maps to _0 and CLOSE to _100; a state without
		// a case keeps the bare default name.
		switch (state) {
			case UNKNOWN:
				resourceName += "_unknown";
				break;
			case OPEN:
				resourceName += "_0";
				break;
			case PEDESTRIAN:
				resourceName += "_pedestrian";
				break;
			case CLOSE:
				resourceName += "_100";
				break;
		}
		return DeviceImageHelper.getBitmapForResourceName(resourceName);
	}
	@Override
	public Action getDefaultActionForAmbiance(final CEnums.AmbianceType ambianceType, final boolean close) {
		return null;
	}

	@Override
	public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
		return true;
	}
	
	@Override
	public boolean isInActionGroup() {
		return true;
	}
	@Override
	public boolean isInCalendarDay() {
		return true;
	}

}
