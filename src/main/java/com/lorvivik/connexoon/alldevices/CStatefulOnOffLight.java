/*
 * Adapts an on/off light with an optional run timer to the app's device screens. It follows the
 * same flow as the plain on/off device: state and timer come from a stored action when one is
 * given, or else from the live state and the executing onWithTimer command. update reads a
 * StateFulOnOffLightView through isOn and calls switchOn or switchOff with a built label. The
 * static helpers hold the label and image rules, and the image helper moves the drawn timer text
 * sideways depending on the timer value.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.device.overkiz.StatefulOnOffLight;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.StateFulOnOffLightView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.device.interfaces.ITimerDevice;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CStatefulOnOffLight extends StatefulOnOffLight implements CDevice, ITimerDevice, CAmbianceDevice
{

	/**
	 * constructor
	 * @param deviceJSON deviceJSON
	 */
	public CStatefulOnOffLight(JSONObject deviceJSON)
	{
		super(deviceJSON);
	}

	@Override
	public Bitmap createImageToShow()
	{
		// Null asks the image to show the live state and the running timer.
		return createImageToShowForAction(null);
	}

	@Override
	public Bitmap createImageToShowForAction(Action action)
	{
		OnOffState onoffState = OnOffState.UNKNOWN;
		int timer;
		// A null action uses the live state and the executing timer; otherwise the state and timer
		// stored in the action are used.
		if (action == null)
		{
			onoffState = getCurrentState();
			timer = getTimer();
		}
		else
		{
			onoffState = getOnOffStateFromAction(action);
			timer = getTimerForAction(action);
		}

		return getImageForOnOffStates(this, onoffState, timer);
	}

	@Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType)
	{
		// The view is created directly; initializeWithAction fills it from the action and steer
		// type and returns it.
		StateFulOnOffLightView view = new StateFulOnOffLightView(context);
		return view.initializeWithAction(this, action, steerType);
	}

	@Override
	public Action getCurrentAction()
	{
		// There is no command for an unknown state, so no action can be captured.
		if (getCurrentState() == OnOffState.UNKNOWN)
		{
			return null;
		}

		ArrayList<Command> commands = new ArrayList<Command>();
		// The timer is fixed at 0, so the captured action replays only on or off.
		Command command = DeviceCommandUtils.getCommandForState(getCurrentState(), 0);
		commands.add(command);

		Action action = new Action(getDeviceUrl());
		action.setCommands(commands);
		return action;
	}

	@Override
	public int getResourceColorId()
	{
		return LORVIVIK_YELLOW;
	}

	@Override
	public int getTimer()
	{
		// Scans the executing actions for an onWithTimer command and returns its first parameter
		// as an int, or 0 when there is none.
		List<Action> curActions = getCurrentExecutedActions();
		if (curActions == null)
		{
			return 0;
		}
		for (Action action : curActions)
		{
			List<Command> commands = action.getCommands();
			// The first action with no command list ends the search with 0, and later actions are
			// not checked.
			if (commands == null)
			{
				return 0;
			}
			for (Command cmd : commands)
			{
				if (cmd.getCommandName().equals("onWithTimer"))
				{
					List<CommandParameter> parameters = cmd.getParameters();
					if (parameters != null)
					{
						// This expects at least one numeric parameter; otherwise it throws
						// IndexOutOfBoundsException or NumberFormatException.
						return Integer.parseInt(parameters.get(0).getValue());
					}
				}
			}
			
		}
		return 0;
	}

	@Override
	public int getWarningTextId()
	{
		return -1;
	}

	@Override
	public boolean isActionPresentForSteerType(Action action, SteerType steerType)
	{
		return true;
	}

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
	public CDeviceDataSource getDeviceDataSource()
	{
		return new DSDefault();
	}

	@Override
	public String getActionName(Action action, boolean withUserName)
	{
		OnOffState state = getOnOffStateFromAction(action);
		// The label uses DeviceHelper's timer reading, while the image path uses
		// getTimerForAction.
		int timer = DeviceHelper.getTimerFromAction(action);
		String commandLabel = getCommandLabel(state, timer);

		return DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
	}

	@Override
	public void update(DeviceView view)
	{
		StateFulOnOffLightView onOffView = (StateFulOnOffLightView) view;
		int timerInSeconds = onOffView.getTimerInSeconds();
		// The inverted isOn feeds the boolean overload, which takes an "off" flag.
		String commandLabel = getCommandLabel(!onOffView.isOn(), timerInSeconds);
		commandLabel = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		// The timer is sent only with switchOn; switchOff takes just the label.
		if (onOffView.isOn())
		{
			switchOn(commandLabel, timerInSeconds);
		}
		else
		{
			switchOff(commandLabel);
		}
	}

	// HELPERS
	/**
	 * @param off off
	 * @param timerInSeconds timerInSeconds
	 * @return command label
	 */
	public static String getCommandLabel(boolean off, int timerInSeconds)
	{
		return getCommandLabel(off ? OnOffState.OFF : OnOffState.ON, timerInSeconds);
	}

	/**
	 * get command label
	 * @param onOffState onOffState
	 * @param timerInSeconds timerInSeconds
	 * @return command label
	 */
	public static String getCommandLabel(OnOffState onOffState, int timerInSeconds)
	{
		// -1 marks that no label has been chosen; only ON assigns a resource id.
		int idLabel = -1;

		switch (onOffState)
		{
		case ON:
			idLabel = R.string.vendor_common_common_js_commands_light_on;
			break;
		case OFF:
			// switch off command has no timer
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
		// UNKNOWN leaves idLabel at -1, giving an empty label with no timer text.
		case UNKNOWN:
		default:

			break;
		}
		String commandLabel = "";
		if (idLabel > 0)
		{
			commandLabel = Connexoon.CONTEXT.getResources().getString(idLabel);
		}

		// For example, ON with 600 seconds produces the on label, " - ", and DeviceHelper's text
		// for 600; a null timer text adds nothing.
		if (idLabel >= 0 && timerInSeconds != 0)
		{
			String timerStr = DeviceHelper.getLabelForTimer(timerInSeconds);
			if (timerStr != null)
			{
				commandLabel += " - " + timerStr;
			}
		}

		return commandLabel;
	}

	/**
	 * get image for on off states
	 * @param device device
	 * @param onoffState onoffState
	 * @param timer timer
	 * @return bitmap
	 */
	public static Bitmap getImageForOnOffStates(Device device, OnOffState onoffState, int timer)
	{
		// ON picks the "_100" image variant; OFF and UNKNOWN share "_0".
		String deviceResName = DeviceImageHelper.getDeviceDefaultResourceName(device);
		switch (onoffState)
		{
		case ON:
			deviceResName += "_100";
			break;
		case OFF:
			deviceResName += "_0";
			break;
		case UNKNOWN:
		default:
			deviceResName += "_0";
			break;
		}

		if (timer != 0 && onoffState == OnOffState.ON)
		{
			// Whole minutes come from integer division, so 600 seconds prints "10'".
			String strTimer = Math.round(timer / 60) + "'";

			int iVal = 12;
			// The size is 12 times the display density, e.g. 36 pixels at density 3.
			float fontSize = iVal * Connexoon.CONTEXT.getResources().getDisplayMetrics().density;

			int imageId = DeviceImageHelper.getIdentifierForResourceName(deviceResName);

			// If no resource matches the name, drawing is skipped and the plain image is loaded by
			// name at the end.
			if (imageId > 0)
			{
				Bitmap bitmap = DeviceImageHelper.getBitmapForResourceId(imageId);
				// The copy is mutable so the Canvas below can draw on it.
				bitmap = bitmap.copy(DeviceImageHelper.BITMAP_CONFIG, true);
				int ten = bitmap.getWidth()/10;
				float top = 3*bitmap.getHeight()/4;
				float x;
				// The raw timer value sets the horizontal start: below 10 it is 4/5 of the width,
				// otherwise 2/3; on a 90-pixel-wide image that is 72 or 60.
				if(timer < 10) {
					x = (4*bitmap.getWidth()/5);
				} else {
					x = (2*bitmap.getWidth()/3);
				}
				// The baseline sits at 3/4 plus 1/8 of the height, e.g. 72 + 12 = 84 on a
				// 96-pixel-high image.
				float y = top + 1*bitmap.getHeight()/8;
				Paint p = new Paint();
				p.setTextSize(fontSize);
				p.setColor(Color.BLACK);

				Canvas canvas = new Canvas(bitmap);

				canvas.drawText(strTimer, x, y, p);

				return bitmap;
			}
		}

		// This line is reached when the state is not ON, the timer is 0, or no resource id exists
		// for the name.
		return DeviceImageHelper.getBitmapForResourceName(deviceResName);
	}

	@Override
	public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean isPartialAlarm)
	{
		return null;
	}
}
