/*
 * Wraps a stateful alarm controller for the app's device screens. It turns comma-separated zone
 * letters such as "A,C" into an image, a label, an on/off state and a replayable action. Live
 * values come from getCurrentZones and stored values from getZonesFromAction, so the static
 * helpers getCommandLabel and getImageForAlarmController serve both the device and saved actions.
 * Edits flow back through update, which reads the zones chosen in a StatefulAlarmControllerView
 * and passes them, with a built label, to setAlarmState.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.StatefulAlarmController;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.StatefulAlarmControllerView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.connexoon.utils.DateUtils;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class CStatefulAlarmController extends StatefulAlarmController implements CDevice, CAmbianceDevice
{

	/**
	 * constructor
	 * @param deviceJSON deviceJSON
	 */
	public CStatefulAlarmController(JSONObject deviceJSON)
	{
		super(deviceJSON);
	}

	@Override
	public Bitmap createImageToShow()
	{
		// Passing null makes the image show the device's current zones instead of an action's
		// zones.
		return createImageToShowForAction(null);
	}

	@Override
	public Bitmap createImageToShowForAction(Action action)
	{
		// A null action selects the live zones; otherwise the zones stored in the action are
		// drawn.
		String zoneToActivate = (action == null) ? getCurrentZones() : getZonesFromAction(action);

		return getImageForAlarmController(this, zoneToActivate);
	}

	@Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent and attachToRoot false, so the view comes back
		// detached and the caller decides where it goes.
		StatefulAlarmControllerView view = (StatefulAlarmControllerView) mInflater.inflate(R.layout.device_stateful_alarm_view, null,
				false);

		return view.initializeWithAction(this, action, steerType);
	}

	@Override
	public Action getCurrentAction()
	{
		ArrayList<Command> commands = new ArrayList<Command>();
		// The command is derived from the computed on/off state plus the raw zone string; a null
		// command leaves the list empty.
		Command command = DeviceCommandUtils.getCommandForAlarmState(getCurrentAlarmState(), getCurrentZones());
		if (command != null){
			commands.add(command);
		}
		// With no command there is nothing to replay, so callers get null rather than an action
		// with an empty command list.
		if(commands.size() < 1) return null;

		Action action = new Action(getDeviceUrl());
		action.setCommands(commands);
		return action;
	}

	/**
	 * Reports "alarmOn" when at least one comma-separated token of the current zones is exactly a,
	 * b or c in any case, and "alarmOff" otherwise. For example, "A,C" gives "alarmOn", while ""
	 * or "D" gives "alarmOff".
	 */
	private String getCurrentAlarmState()
	{
		boolean alarmOff = true;
		String currentZone = getCurrentZones();
		ArrayList<String> temp = new ArrayList<String>();
		// Empty or null zones skip the scan and keep the alarm off.
		if(!TextUtils.isEmpty(currentZone)) {
			String[] zones = currentZone.split(",");
			for (String zone : zones) {
				temp.add(zone.toLowerCase(DateUtils.locale));
			}
			// On trie par ordre croissant a,b,c
			Collections.sort(temp);

			for (String _string : temp) {
				if ("a".equalsIgnoreCase(_string) || "b".equalsIgnoreCase(_string) || "c".equalsIgnoreCase(_string)){
					alarmOff = false;
				}
			}
		}

		return alarmOff ? "alarmOff" : "alarmOn";
	}

	@Override
	public int getResourceColorId()
	{
		return LORVIVIK_RED;
	}

	@Override
	public boolean isActionPresentForSteerType(Action action, SteerType steerType)
	{
		String zone = getZonesFromAction(action);
		// Scenarios accept empty zones or a zone string of exactly two characters. Triggers and
		// calendar days need a non-empty two-character string, so an empty string passes only for
		// scenarios.
		boolean partialOrTotalAlarm = TextUtils.isEmpty(zone) || zone.length() == 2;
		boolean totalAlarm = !TextUtils.isEmpty(zone) && zone.length() == 2;

		switch (steerType)
		{
		// Direct execution accepts every zone combination.
		case SteerTypeExecution:
			return true;
		case SteerTypeScenario:
			return partialOrTotalAlarm;
		case SteerTypeIfThenTrigger:
		case SteerTypeCalendarDay:
			return totalAlarm;
		default:
			return false;
		}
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
		String zoneOn = getZonesFromAction(action);
		String commandLabel = getCommandLabel(zoneOn);
		// A null or empty command list yields an empty name, so only an action whose first command
		// is refreshState replaces the zone label.
		String selectedCommandName = action.getCommands() == null ? "" : action.getCommands().size() > 0 ? action.getCommands().get(0).getCommandName() : "";
		if(selectedCommandName.equalsIgnoreCase("refreshState")){
			commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik_io_heatpump_hp_js_commands_refreshstate);

		}
		return DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
	}

	@Override
	public void update(DeviceView view)
	{

		// The view must be a StatefulAlarmControllerView; any other DeviceView makes this cast
		// throw ClassCastException.
		StatefulAlarmControllerView alarmView = (StatefulAlarmControllerView) view;
		String zonesOn = alarmView.getListZoneOn();
		String commandLabel = getCommandLabel(zonesOn);
		commandLabel = DeviceHelper.getLabelForDeviceView(this, commandLabel);
		// The label passed along is the zone label already wrapped by DeviceHelper, paired with
		// the state and zones taken from the same view.
		setAlarmState(alarmView.getState(), alarmView.getListZoneOn(), commandLabel);

	}

	@Override
	public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean partialAlarm)
	{
		return null;
	}

	@Override
	public int getWarningTextId()
	{
		return -1;
	}

	// HELPERS
	/**
	 * get command label
	 * @param zones zones
	 * @return command label
	 */
	public static String getCommandLabel(String zones)
	{
		// Empty zones map to the alarm-off label, and a string holding uppercase A, B and C maps
		// to alarm-on. A single character such as "B" fills ${zone}. Anything else is split on
		// commas, and its first two tokens fill ${zone1} and ${zone2}, so "A,C" yields the
		// two-zone label for A and C.
		String commandLabel;
		if (TextUtils.isEmpty(zones))
		{
			commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmoff);
		}
		else if (zones.length() >= 1)
		{
			if (zones.contains("A") && zones.contains("B") && zones.contains("C"))
			{
				commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmon);
			}
			else
			{
				if (zones.length() == 1)
				{
					commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmzoneon)
							.replace("${zone}", zones);
				}
				else
				{
					// This branch needs at least two comma-separated tokens; for "AB", split
					// returns one element and reading index 1 throws
					// ArrayIndexOutOfBoundsException.
					String[] arrayZones = zones.split(",");
					commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmzoneson);
					commandLabel = commandLabel.replace("${zone1}", arrayZones[0] + "");
					commandLabel = commandLabel.replace("${zone2}", arrayZones[1] + "");
				}
			}
		}
		else
		{
			commandLabel = Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik_io_alarm_alarm_js_commands_alarmzoneson);
			commandLabel = commandLabel.replace("{1}", zones);
		}
		return commandLabel;
	}

	/**
	 * get image for alarm controller
	 * @param device device
	 * @param zoneToActivate zone to activate
	 * @return bitmap
	 */
	public static Bitmap getImageForAlarmController(Device device, String zoneToActivate)
	{
		// The name is the device's default resource name plus a suffix: "_" followed by the sorted
		// letters of the active zones, or "_0" when no zone is active.
		String resName = DeviceImageHelper.getDeviceDefaultResourceName(device);
		if (!TextUtils.isEmpty(zoneToActivate))
		{
			resName += "_";
			String[] zones = zoneToActivate.split(",");
			ArrayList<String> temp = new ArrayList<String>();
			boolean zoneActive = false;
			for (String zone : zones)
			{
				temp.add(zone.toLowerCase());
			}
			// On trie par ordre croissant a,b,c
			Collections.sort(temp);

			// Letters are appended after sorting, so "C,A" and "A,C" both give the suffix "_ac";
			// tokens other than a, b or c are skipped.
			for (String _string : temp)
			{
				if ("a".equalsIgnoreCase(_string))
				{
					zoneActive = true;
					resName += "a";
				}
				else if ("b".equalsIgnoreCase(_string))
				{
					zoneActive = true;
					resName += "b";
				}
				else if ("c".equalsIgnoreCase(_string))
				{
					zoneActive = true;
					resName += "c";
				}
			}
			// If no token named a known zone, "_0" is added after the "_" already appended.
			if (!zoneActive)
			{
				resName += "_0";
			}
		}
		else
		{
			// Empty or null zones select the "_0" image directly.
			resName += "_0";
		}

		return DeviceImageHelper.getBitmapForResourceName(resName);
	}

	
}
