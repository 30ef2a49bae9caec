/*
 * Adapts a positionable horizontal awning to the app's device and ambiance interfaces by turning
 * deployment percentages into images, labels and commands. The control view returns a chosen
 * percentage through update. update builds a localized label and stores it with the position
 * through setDeploymentPosition. getCurrentAction works the other way and turns the device's
 * target state into an action with one deployment command. Two static helpers build the labels and
 * images, and the label helper reads its strings through the static Connexoon.CONTEXT.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableHorizontalAwningUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableHorizontalAwningView;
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

public class CPositionableHorizontalAwningUno extends PositionableHorizontalAwningUno implements CDevice, CAmbianceDevice
{

	public CPositionableHorizontalAwningUno(JSONObject data)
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
		// With no action, the fixed up/down awning drawable is shown. With an action, the frame
		// follows the deployment position read from that action, so an action's entry shows its
		// planned position.
		return (action == null) ? DeviceImageHelper.getBitmap(R.drawable.device_state_updownhorizontalawning) : getImageForPosition("device_state_positionablehorizontalawning", getDeploymentPositionFromAction(action));
	}

	@Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType)
	{
		// Create and return the view
		return new PositionableHorizontalAwningView(context).initializeWithAction(this, action, steerType);
	}

	@Override
	public Action getCurrentAction()
	{
		// A target state of -1 gives no action. Any other value is clamped into 0..100 first, so
		// 130 becomes 100 and -5 becomes 0.
		if (getTargetClosureState() == -1)
			return null;
		else
		{
			// Clamp the target state to 0..100
			int targetClosureState = getTargetClosureState();
			if (targetClosureState < 0)
				targetClosureState = 0;
			else if (targetClosureState > 100)
				targetClosureState = 100;
			//Create command
			ArrayList<Command> commands = new ArrayList<Command>();
			commands.add(DeviceCommandUtils.getCommandForDeployement(targetClosureState));
			//Create action
			Action action = new Action(getDeviceUrl());
			action.setCommands(commands);
			return action;
		}
	}

	@Override
	public boolean isActionPresentForSteerType(Action action, SteerType steerType)
	{
		return true;
	}

	@Override
	public int getResourceColorId()
	{
		return LORVIVIK_GREEN;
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
		return -1;
	}

	@Override
	public CDeviceDataSource getDeviceDataSource()
	{
		return new DSDefault();
	}

	@Override
	public String getActionName(Action action, boolean withUserName)
	{
		// The position comes from the action rather than the live state, so the name describes
		// what the action will do.
		String label = getCommandLabel(getDeploymentPositionFromAction(action));
		return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
	}

	@Override
	public void update(DeviceView view)
	{
		// The view must be a PositionableHorizontalAwningView, because any other DeviceView makes
		// this cast throw ClassCastException.
		PositionableHorizontalAwningView menuView = (PositionableHorizontalAwningView) view;

		String command = getCommandLabel(menuView.getPositionPercent());
		command = DeviceHelper.getLabelForDeviceView(this, command);

		setDeploymentPosition(menuView.getPositionPercent(), command);
	}

	// Static methods

	public static String getCommandLabel(int deplomentPosition)
	{
		// Only the exact values 100 and 0 get the deploy and undeploy words. Any other value, such
		// as 40, uses the "set at" text with "${pos}" replaced by "40".
		if (deplomentPosition == 100)
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_deploy);
		else if (deplomentPosition == 0)
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_undeploy);
		else
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", deplomentPosition + "");
	}

	public static Bitmap getImageForPosition(String baseName, int deploymentPosition)
	{
		// Get deploymentPosition and name
		deploymentPosition = (deploymentPosition == -1) ? 50 : deploymentPosition;
		// An unknown position of -1 is drawn as 50, so a device with no reported state shows a
		// mid-deployment frame. The value from DeviceStateUtils becomes the suffix after baseName
		// + "_".
		int slateState = DeviceStateUtils.getValueForDeviceStateValue(deploymentPosition);
		String baseImageName = baseName + "_" + slateState;

		return DeviceImageHelper.getBitmapForResourceName(baseImageName);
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
