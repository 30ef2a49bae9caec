/*
 * Wraps the library timed on/off device for the app. It turns the current state, or the state
 * encoded in an Action, into a tile bitmap showing the remaining timer in half minutes, a readable
 * command label, and a rebuilt Action. It also applies changes made in TimedOnOffView back to the
 * device. The live timer is read from the commands of the currently executed actions, while
 * Action-based paths use the library's per-action timer helpers. getTimerTextToHalf is static and
 * is also used by the light variant for the same minute formatting.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.TimedOnOff;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.TimedOnOffView;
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

public class CTimedOnOff extends TimedOnOff implements CDevice, ITimerDevice, CAmbianceDevice {

	public CTimedOnOff(JSONObject deviceJSONStructure) {
		super(deviceJSONStructure);
	}
	
	public static boolean HasTimerState(Device device) {
		// Null and non-TimedOnOff devices give false before any cast; only a positive internal
		// timer state counts as having a timer.
		return device != null && device instanceof TimedOnOff && ((TimedOnOff) device).getTimerState() > 0;
	}
	
	/**
	 * Image
	 */
	@Override
	public Bitmap createImageToShow() {
		return createImageToShowForAction(null);
	}
	
	
	/**
	 * Create an Image to show corresponding to the current device state/parameter
	 * @param action If null use current Device's state/parameter else use the one of the Action  
	 */
	@Override
	public Bitmap createImageToShowForAction(Action action) {
		EPOSDevicesStates.OnOffState state = null;
		int timer = 0;
		if (action == null) {
			// With no action, both state and timer come from the live device, the timer through
			// the executed-action scan in getTimer.
			state = this.getCurrentState();
			timer = this.getTimer();
		} else {
			state = this.getOnOffStateFromAction(action);
			timer = this.getTimerForAction(action);
		}
		return getImageForOnOffStates(state, timer);
	}

	public View getControlViewForAction(Context ctx, Action action, SteerType steerType) {
		return new TimedOnOffView(ctx).initializeWithAction(this, action, steerType);
	}
	
	public CDeviceDataSource getDeviceDataSource() {
		return new DSDefault();
	}
	
	/**
	 * Text 
	 */
	public int getResourceColorId() {
		return LORVIVIK_YELLOW;
	}
	
	/**
	 * Action 
	 */
	public Action getCurrentAction() {
		// An unknown state yields no action instead of a command that could not express it.
		if(getCurrentState() == EPOSDevicesStates.OnOffState.UNKNOWN) {
			return null;
		}
		
		ArrayList<Command> commands = new ArrayList<Command>();
		// A single command carries both the state and the scanned timer, and is wrapped in an
		// Action addressed to this device's URL.
		commands.add( DeviceCommandUtils.getCommandForState(getCurrentState(),getTimer()));
		
		Action action = new Action(getDeviceUrl());
		action.setCommands(commands);
		return action;
	}
	public String getActionName(Action action, boolean withUserName) {
		// The label is the command text for the action's state and timer, which DeviceHelper then
		// decorates with or without the user's device name.
		return DeviceHelper.getLabelForDeviceView(this,getCommandLabel(getOnOffStateFromAction(action),DeviceHelper.getTimerFromAction(action)),withUserName);
	}

	public boolean isInActionGroup() {
		return true;
	}
	public boolean isInCalendarDay() {
		return true;
	}
	public boolean isActionPresentForSteerType(Action action, SteerType steer_type) {
		return true;
	}
	/*
	 * Ambiance
	 */
	public Action getDefaultActionForAmbiance(CEnums.AmbianceType PAmbianceType, boolean reverse){
		return null;
	}

	public void update(DeviceView userInterface) {
		// The view is cast directly, so update expects a TimedOnOffView.
		int timerInSeconds = ((TimedOnOffView) userInterface).getTimerInSeconds();
		// When switching on, a timer between 1 and 59 seconds is raised to a full minute, so 30
		// becomes 60. A value of 0 means no timer and is kept.
		if (timerInSeconds != 0 && timerInSeconds < 60) {
			if (((TimedOnOffView) userInterface).isOn()){
				timerInSeconds = 60;
			}
		}
		// The boolean overload maps true to OFF, so passing the negated isOn makes an on view
		// produce the ON label.
		String actionName = DeviceHelper.getLabelForDeviceView(this,getCommandLabel(!((TimedOnOffView) userInterface).isOn(),timerInSeconds));
		
		// If the device already has an internal timer, switching on uses that timer and labels the
		// command with it instead of the view's value.
		if (((TimedOnOffView) userInterface).isOn() && this.getTimerState() > 0) {
			setOnWithInternalTimer(DeviceHelper.getLabelForDeviceView(this,getCommandLabel(!((TimedOnOffView) userInterface).isOn(),this.getTimerState())));
		} else {
			this.setOnOffState(((TimedOnOffView) userInterface).isOn() ? EPOSDevicesStates.OnOffState.ON : EPOSDevicesStates.OnOffState.OFF,
					actionName,timerInSeconds);	
		}
	}
	

	/**
	 * Timer management
	 */
	public int getTimer() {
		// Returns the first timer found while scanning executed actions in order; a null list of
		// actions gives 0.
		List<Action> actions = getCurrentExecutedActions();
		if (actions == null) return 0;
		for (Action a: actions) {
			List<Command> commands = a.getCommands();
			// An action without commands ends the whole scan with 0, even if later actions carry a
			// timer.
			if (commands == null) return 0;
			for (Command cmd: commands) {
				// onWithTimer and myWithTimer keep the timer in the first parameter and
				// setIntensityWithTimer in the second. A null parameter list moves on to the next
				// command, and a non-numeric value makes Integer.parseInt throw
				// NumberFormatException.
				if (cmd.getCommandName().equals("onWithTimer") || cmd.getCommandName().equals("myWithTimer")) {
					List<CommandParameter> params = cmd.getParameters();
					if (params != null) 
						return Integer.parseInt(params.get(0).getValue());
				} else if (cmd.getCommandName().equals("setIntensityWithTimer")) {
					List<CommandParameter> params = cmd.getParameters();
					if (params != null) 
						return Integer.parseInt(params.get(1).getValue());
				}
			}
		}
		return 0;
	}
	
	
	/** 
	 * get a human readable string related to this command
	 */
	private static String getCommandLabel(boolean onOff, int timer) {
		// true selects OFF and false selects ON.
		EPOSDevicesStates.OnOffState actionValue = onOff? EPOSDevicesStates.OnOffState.OFF : EPOSDevicesStates.OnOffState.ON;
		return getCommandLabel(actionValue,timer);
	}
	public static String getCommandLabel(EPOSDevicesStates.OnOffState actionValue, int timer) {
		String actionName ="";
		int resId = -1;
		// OFF returns its text at once, with no timer. ON sets the resource. Any other state
		// leaves resId at -1 and ends as an empty string.
		switch(actionValue) {
			case ON: resId = R.string.vendor_common_common_js_commands_light_on;break;
			case OFF: return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
		}
		if (resId > 0) {
			actionName = Connexoon.CONTEXT.getResources().getString(resId);
		}
		// The timer suffix is added only for ON with a nonzero timer that DeviceHelper can label,
		// giving "<on text> - <timer text>".
		if (resId >= 0 && timer != 0 && DeviceHelper.getLabelForTimer(timer) != null) {
			actionName = actionName + " - " +DeviceHelper.getLabelForTimer(timer);
		}
		return actionName;
	}
	

	/**
	 * Build the image for the given state, drawing the timer in minutes on it when the device is on
	 * @param onOffState state used to pick the image
	 * @param timerInSeconds current timer in sec
	 * @return the image to show
	 */
	public Bitmap getImageForOnOffStates(EPOSDevicesStates.OnOffState onOffState, int timerInSeconds) {
		Bitmap bitmap;
		String stateToAppend;
		String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(this);
		// The state picks the resource suffix, so ON gives name_100; UNKNOWN and any other value
		// share _unknown.
		switch(onOffState) {
			case OFF :
				stateToAppend = "_0"; break;
			case ON:
				stateToAppend = "_100"; break;
			case UNKNOWN:
				stateToAppend = "_unknown"; break;
			default:
				stateToAppend = "_unknown"; break;
		}
		resourceName = resourceName + stateToAppend;
		// Only an ON state with a nonzero timer gets a text overlay; every other case uses the
		// plain named resource.
		if (timerInSeconds != 0 && onOffState == EPOSDevicesStates.OnOffState.ON) {
			
			String text = getTimerTextToHalf(timerInSeconds);
			// The minute mark and a trailing space are part of the measured text, so they also
			// widen the right-hand margin.
			text = text + "' ";
			
			int id = DeviceImageHelper.getIdentifierForResourceName(resourceName);
			Log.i("Device","id " +id);
			// If no resource with this name exists, drawing is skipped and the lookup by name at
			// the end handles it.
			if (id > 0) {
				bitmap = DeviceImageHelper.getBitmap(id);
				bitmap = bitmap.copy(DeviceImageHelper.BITMAP_CONFIG, true);
				Canvas canvas = new Canvas(bitmap);
				
				Paint paint = new Paint();
				paint.setTextSize(Connexoon.CONTEXT.getResources().getDimension(R.dimen.dsi_text_size_20));
				paint.setColor(Color.BLACK);
				
				Rect bounds = new Rect();
				paint.getTextBounds(text, 0, text.length(), bounds);
				
				// The text is right-aligned 4 dp from the edge using its measured width. y is
				// three quarters plus an eighth of the height in integer steps, so a 96 px image
				// draws at 72 + 12 = 84.
				float x = bitmap.getWidth() - bounds.width() - 4*Connexoon.CONTEXT.getResources().getDisplayMetrics().density;
				float y = bitmap.getHeight() * 3 / 4;
				y+=bitmap.getHeight() / 8;
				canvas.drawText(text, x, y, paint);
				return bitmap;
			}
			
		}
		return DeviceImageHelper.getBitmapForResourceName(resourceName);
	}
	
	/**
	 * get the timer text in minutes rounded up to the half (cf print le chiffre avec .0 ou .5)
	 * @param dTimer timer in seconds
	 */
	public static String getTimerTextToHalf(double dTimer) {
		// Rounds up to the next half minute. For 100 s: 1.67 min, doubled to 3.33, ceil to 4,
		// halved to 2.0. For 150 s the result is exactly 2.5, and for 90 s it is 1.5.
		String text;
		// convert double timer by minutes
		dTimer = dTimer/60.0;
		//multiply the timer by 2 to compute half minutes 
		dTimer = dTimer*2.0;
		// Round 
		dTimer = Math.ceil(dTimer);
		dTimer = dTimer / 2.0;
		
		
		text = "" + dTimer;
		// Whole values drop the trailing ".0", so 2.0 prints as "2" while 2.5 stays "2.5".
		if (text.endsWith(".0")) {
			text = text.replace(".0", "");
		}
		
		return text;
	}
	
	/************************************************************************************************
	 * CDevice Implementation
	 ************************************************************************************************/

	public boolean isCancelOnlyDevice(SteerType steer_type) {
		return false;
	}

	public int getWarningTextId() {
		return -1;
	}
}
