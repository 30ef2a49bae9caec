/*
 * Adapts a roller shutter with a closure position and a folded or unfolded projection to the app's
 * device and ambiance interfaces. The image is a single frame chosen from closure and projection,
 * taken from the live state or from an action. update labels the chosen closure and projection
 * from the control view. If the projection is unchanged it stores only the closure with
 * setClosure. Otherwise it stores both with setClosureAndProjection. getCurrentAction packs the
 * live closure and projection into one command, and labels are built from the static
 * Connexoon.CONTEXT.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableProjectionRollerShutter;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableProjectionRollerShutterView;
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

public class CPositionableProjectionRollerShutter extends PositionableProjectionRollerShutter implements CDevice, CAmbianceDevice
{

	public CPositionableProjectionRollerShutter(JSONObject data)
	{
		super(data);
	}

	@Override
	public Bitmap createImageToShow()
	{
		return createImageToShowForAction(null);
	}

	@Override
	public Bitmap createImageToShowForAction(Action action)
	{
		int projection;
		int closurePosition;

		if(action == null) {
			projection = getCurrentProjection();
			closurePosition = getCurrentClosurePosition();
		}
		else {
			projection = getProjectionFromAction(action);
			closurePosition = getClosurePositionFromAction(action);
		}

		// Closure and projection come from the action when one is given, so an action's image
		// shows its target state and not the live one.
		return getImageForProjectionRollerShutter(this, closurePosition, projection);
	}

	@Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType)
	{
		// Create and return the view
		return new PositionableProjectionRollerShutterView(context).initializeWithAction(this, action, steerType);
	}

	@Override
	public Action getCurrentAction()
	{
		// An unknown closure of -1 gives no action. Otherwise one command carries both the closure
		// and the projection.
		if (getCurrentClosurePosition() == -1) return null;
		//Create command
		ArrayList<Command> commands = new ArrayList<Command>();
		Command command = new Command();
		commands.add(DeviceCommandUtils.getCommandForClosureAndProjection(getCurrentClosurePosition(), getCurrentProjection()));
		//Create action
		Action action = new Action(getDeviceUrl());
		action.setCommands(commands);
		return action;
	}

	@Override
	public boolean isActionPresentForSteerType(Action action, SteerType steerType)
	{
		return true;
	}

	@Override
	public int getResourceColorId()
	{
		return LORVIVIK_ORANGE;
	}

	// CDevice implementation ---------------------------

	@Override
	public boolean isInActionGroup()
	{
		return true;
	}

	@Override
	public boolean isInCalendarDay()
	{
		return true;
	}

	@Override
	public int getWarningTextId()
	{
		// This device returns a string resource id as its warning text instead of -1.
		return R.string.vendor_lorvivik2_rs_rs_js_projectionfineprint;
	}

	@Override
	public CDeviceDataSource getDeviceDataSource()
	{
		return new DSDefault();
	}

	@Override
	public String getActionName(Action action, boolean withUserName)
	{
		// Both values come from the action rather than the live state, so the name describes the
		// action's target.
		int closurePosition = getClosurePositionFromAction(action);
		int projection = getProjectionFromAction(action);
	
		String label = getCommandLabel(closurePosition,projection);
		return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
	}

	@Override
	public void update(DeviceView view)
	{
		// The view must be a PositionableProjectionRollerShutterView, or the cast throws
		// ClassCastException.
		PositionableProjectionRollerShutterView menuView = (PositionableProjectionRollerShutterView) view;

		String command = getCommandLabel(menuView.getPosition(), menuView.getProjection());

		command = DeviceHelper.getLabelForDeviceView(this, command);

		// When the view reports an unchanged projection, only the closure is stored. Otherwise
		// both values are sent together. In either case the label still names the projection.
		if (menuView.hasSameProjectionState())
			setClosure(menuView.getPosition(), command);
		else
			setClosureAndProjection(menuView.getPosition(), menuView.getProjection(), command);
	}

	// Static methods

	public static String getCommandLabel(int physicalPosition, int projectionState)
	{
		// The two parts are chosen independently and joined with " - ". For example, (100,0) gives
		// close - folded and (30,1) gives set at 30 - unfolded. Any projection other than 0 counts
		// as unfolded.
		final String physicalPositionLabel;
		final String projectionPositionLabel;

		// Physical Position
		if (physicalPosition == 0)
			physicalPositionLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		else if (physicalPosition == 100)
			physicalPositionLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		else
			physicalPositionLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", physicalPosition + "");


		// ProjectionState
		if (projectionState == 0)
			projectionPositionLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_folded);
		else
			projectionPositionLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_unfolded);

		return physicalPositionLabel + " - " + projectionPositionLabel;
	}

	public static Bitmap getImageForProjectionRollerShutter(Device device, int closurePosition, int projectionPosition)
	{
		final String defaultImage = DeviceImageHelper.getDeviceDefaultResourceName(device);

		// The closure suffix comes from DeviceStateUtils. A folded projection of 0 appends "_100",
		// giving sprite + "_" + state + "_100", while an unfolded projection adds nothing.
		String imageName = defaultImage + "_" + DeviceStateUtils.getValueForDeviceStateValue(closurePosition);
		if (projectionPosition == 0) // folded
			imageName += "_100";

		return DeviceImageHelper.getBitmapForResourceName(imageName);
	}

	// CAmbiance implementation ---------------------------

	@Override
	public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isOn)
	{
		// This device gives no default ambiance action, so every ambiance type and on/off value
		// returns null.
		return null;
	}
}
