/*
 * Adapts an on/off device with an optional run timer to the app's device screens. It builds
 * images, labels, a control view and a replayable action from either the live state or a stored
 * action. When an action is given, createImageToShowForAction and getActionName read the state and
 * timer from it; otherwise getTimer reads the timer of the currently executing onWithTimer
 * command. Edits return through update, which reads a StatefulOnOffView, builds a label and calls
 * switchOff or switchOn. The static getCommandLabel and getImageForOnOffStates hold the label and
 * image rules.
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
import com.drarefen.epos.device.overkiz.StatefulOnOff;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.StatefulOnOffView;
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

public class CStatefulOnOff extends StatefulOnOff implements CDevice, ITimerDevice, CAmbianceDevice
{

	/**
	 * constructor
	 *
	 * @param deviceJSON deviceJSON
	 */
	public CStatefulOnOff(JSONObject deviceJSON)
	{
		super(deviceJSON);
	}

	@Override
	public Bitmap createImageToShow()
	{
		// Null asks for the live state and the running timer.
		return createImageToShowForAction(null);
	}

	@Override
	public Bitmap createImageToShowForAction(Action action)
	{
		OnOffState onoffState = OnOffState.UNKNOWN;
		int timer;
		// Without an action, the image shows the live state and the timer of the running command;
		// otherwise both come from the action.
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
		// The view is built in code rather than inflated; initializeWithAction returns the view to
		// show.
		StatefulOnOffView view = new StatefulOnOffView(context);
		return view.initializeWithAction(this, action, steerType);
	}

	@Override
	public Action getCurrentAction()
	{
		// An unknown state has no command to reproduce, so no action is returned.
		if (getCurrentState() == OnOffState.UNKNOWN)
		{
			return null;
		}

		ArrayList<Command> commands = new ArrayList<Command>();
		// The timer argument is 0, so the captured action carries no timer even when one is
		// running.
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
		// Returns the first parameter of the first onWithTimer command found among the executing
		// actions, parsed as an int, or 0 when none is found.
		List<Action> curActions = getCurrentExecutedActions();
		if (curActions == null)
		{
			return 0;
		}
		for (Action action : curActions)
		{
			List<Command> commands = action.getCommands();
			// The search stops with 0 at the first action that has no command list, even if a
			// later action carries a timer.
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
						// The first parameter must be an integer string. A non-numeric value
						// throws NumberFormatException, and an empty list throws
						// IndexOutOfBoundsException.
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
		// Here the timer comes from DeviceHelper, while the image path uses getTimerForAction.
		int timer = DeviceHelper.getTimerFromAction(action);
		String commandLabel = getCommandLabel(state, timer);

		return DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
	}

	@Override
	public void update(DeviceView view)
	{
		StatefulOnOffView onOffView = (StatefulOnOffView) view;
		int timerInSeconds = onOffView.getTimerInSeconds();
		// isOff selects the off label; the timer is passed along, but the OFF case ignores it.
		String commandLabel = getCommandLabel(onOffView.isOff(), timerInSeconds);
		commandLabel = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		// Switching off takes no timer; switching on forwards the seconds chosen in the view.
		if (onOffView.isOff())
		{
			switchOff(commandLabel);
		}
		else
		{
			switchOn(commandLabel, timerInSeconds);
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
	 * @param onOffState onOffState
	 * @param timerInSeconds timerInSeconds
	 * @return command label
	 */
	public static String getCommandLabel(OnOffState onOffState, int timerInSeconds)
	{
		// -1 means no label has been chosen; only ON sets a real resource id.
		int idLabel = -1;

		switch (onOffState)
		{
		case ON:
			idLabel = R.string.vendor_common_common_js_commands_light_on;
			break;
		case OFF:
			// switch off command has no timer
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
		// An unknown state leaves idLabel at -1, so the result is an empty string with no timer
		// text.
		case UNKNOWN:
		default:

			break;
		}
		String commandLabel = "";
		if (idLabel > 0)
		{
			commandLabel = Connexoon.CONTEXT.getResources().getString(idLabel);
		}

		// For example, ON with 300 seconds yields the on label, then " - ", then DeviceHelper's
		// text for 300. A null timer text leaves the bare label.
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
	 *
	 * @param device device
	 * @param onoffState onoffState
	 * @param timer timer
	 * @return bitmap
	 */
	public static Bitmap getImageForOnOffStates(Device device, OnOffState onoffState, int timer)
	{
		// The suffix selects the image variant: "_100" for ON, and "_0" for OFF and UNKNOWN.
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
			// Integer division yields whole minutes before rounding, so 300 seconds shows "5'" and
			// 59 seconds shows "0'".
			String strTimer = Math.round(timer / 60) + "'";

			int iVal = 12;
			// The font size is 12 scaled by the screen density, e.g. 24 pixels at density 2.
			float fontSize = iVal * Connexoon.CONTEXT.getResources().getDisplayMetrics().density;

			int imageId = DeviceImageHelper.getIdentifierForResourceName(deviceResName);
			// Without a resource id for the name, no timer text is drawn and the plain image is
			// returned below.
			if (imageId > 0)
			{
				Bitmap bitmap = DeviceImageHelper.getBitmapForResourceId(imageId);
				// A mutable copy is needed because a Canvas can only draw on a mutable bitmap.
				bitmap = bitmap.copy(DeviceImageHelper.BITMAP_CONFIG, true);
				float x = 1 * bitmap.getWidth() / 10;
				// The text starts one tenth of the way across, and its baseline sits at 3/4 plus
				// 1/8 of the height; on a 96 by 96 image that is x 9, y 84.
				float y = 3 * bitmap.getHeight() / 4 + 1 * bitmap.getHeight() / 8;
				Paint p = new Paint();
				p.setTextSize(fontSize);
				p.setColor(Color.BLACK);

				Canvas canvas = new Canvas(bitmap);

				canvas.drawText(strTimer, x, y, p);

				return bitmap;

			}
		}
		// This line is reached when the state is not ON, the timer is 0, or no resource id was
		// found.
		return DeviceImageHelper.getBitmapForResourceName(deviceResName);
	}

	@Override
	public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean isPartialAlarm)
	{
		return null;
	}
}
