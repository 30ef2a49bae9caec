/*
 * Wraps the library timed on/off light for the app, in the same way as the timed on/off device. It
 * draws a tile bitmap for the current or an Action's state with the remaining timer in half
 * minutes, builds command labels and a current Action, and writes changes from TimedOnOffLightView
 * back to the device. The live timer is scanned from the commands of the currently executed
 * actions, and the minute text comes from CTimedOnOff.getTimerTextToHalf. Images use the
 * statefulonofflight resource family, and any state other than ON shows the off image.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.StatefulOnOffLight;
import com.drarefen.epos.device.overkiz.TimedOnOffLight;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.TimedOnOffLightView;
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

public class CTimedOnOffLight extends TimedOnOffLight implements CDevice,	ITimerDevice, CAmbianceDevice {

	public CTimedOnOffLight(JSONObject deviceJSONStructure) {
		super(deviceJSONStructure);
	}
	
	public static boolean HasTimerState(Device device) {
		// Gives false for null and for devices that are not TimedOnOffLight, and true only with a
		// positive internal timer state.
		return device != null && device instanceof TimedOnOffLight && ((TimedOnOffLight) device).getTimerState() > 0;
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
			state = this.getCurrentState();
			timer = this.getTimer();
		} else {
			state = this.getOnOffStateFromAction(action);
			timer = this.getTimerForAction(action);
		}
		// Passes itself as the device, so the StatefulOnOffLight check in the image method depends
		// on this object's runtime type.
		return this.getImageForOnOffStates(this, state, timer);
	}

	
	public Action getCurrentAction() {
		// No action is built while the state is unknown.
		if(getCurrentState() == EPOSDevicesStates.OnOffState.UNKNOWN) {
			return null;
		}
		
		ArrayList<Command> commands = new ArrayList<Command>();
		// A single command from the library helper combines the current state with the scanned
		// timer.
		commands.add( DeviceCommandUtils.getCommandForState(getCurrentState(),getTimer()));
		
		Action action = new Action(getDeviceUrl());
		action.setCommands(commands);
		return action;
	}
	
	public View getControlViewForAction(Context ctx, Action action, SteerType steerType) {
		return new TimedOnOffLightView(ctx).initializeWithAction(this, action, steerType);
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
	
	public String getActionName(Action action, boolean withUserName) {
		// Uses the action's on/off state and the timer DeviceHelper reads from the action, then
		// lets DeviceHelper add the device name when withUserName is set.
		return DeviceHelper.getLabelForDeviceView(this,getCommandLabel(getOnOffStateFromAction(action),DeviceHelper.getTimerFromAction(action)), withUserName);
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
	
	/** 
	 * get a human readable string related to this command
	 */
	private static String getCommandLabel(boolean onOff, int timer) {
		// The mapping is inverted: true gives OFF and false gives ON.
		EPOSDevicesStates.OnOffState actionValue = onOff? EPOSDevicesStates.OnOffState.OFF : EPOSDevicesStates.OnOffState.ON;
		return getCommandLabel(actionValue,timer);
	}
	
	public static String getCommandLabel(EPOSDevicesStates.OnOffState actionValue, int timer) {
		String actionName ="";
		int resId = -1;
		// OFF returns its text with no timer and ON continues. Other states keep resId at -1 and
		// end as an empty label.
		switch(actionValue) {
			case ON: resId = R.string.vendor_common_common_js_commands_light_on;break;
			case OFF: return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_light_off);
		}
		if (resId > 0) {
			actionName = Connexoon.CONTEXT.getResources().getString(resId);
		}
		// ON with a labelled timer gives "<on text> - <timer text>"; a zero timer or a null timer
		// label leaves only the on text.
		if (resId >= 0 && timer != 0 && DeviceHelper.getLabelForTimer(timer) != null) {
			actionName = actionName + " - " +DeviceHelper.getLabelForTimer(timer);
		}
		return actionName;
	}
	
	public int getTimer() {
		// A null list of executed actions gives 0; otherwise the first timer command found wins.
		List<Action> actions = getCurrentExecutedActions();
		if (actions == null) return 0;
		
		for (Action a: actions) {
			List<Command> commands = a.getCommands();
			// An action with null commands returns 0 at once, and later actions are not checked.
			if (commands == null) return 0;
			for (Command cmd: commands) {
				// onWithTimer and myWithTimer carry the timer first and setIntensityWithTimer
				// carries it second. A null parameter list moves on to the next command.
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
	
	public Bitmap getImageForOnOffStates(Device device, EPOSDevicesStates.OnOffState onOffState, int timerInSeconds) {
		Bitmap bitmap;
		String stateToAppend;
		
		
		// The resource name is built with the statefulonofflight suffix rather than the device's
		// default name.
		String resourceName = DeviceImageHelper.getDeviceResourceNameAppend(this,"statefulonofflight");
		switch(onOffState) {
			case OFF :
				stateToAppend = "_0"; break;
			case ON:
				stateToAppend = "_100"; break;
			// UNKNOWN and any other state fall back to the off image.
			default:
				stateToAppend = "_0"; break;
		}
		resourceName = resourceName + stateToAppend;
	
		if (timerInSeconds != 0 && onOffState == EPOSDevicesStates.OnOffState.ON) {
			String text = CTimedOnOff.getTimerTextToHalf(timerInSeconds);	
			// The minute mark has no trailing space here, because the text is placed from a left x
			// instead of being right-aligned.
			text = text + "'";
			int id = DeviceImageHelper.getIdentifierForResourceName(resourceName);
			Log.i("Device","id " +id);
			// A missing resource skips the overlay and falls through to the lookup by name.
			if (id > 0) {
				bitmap = DeviceImageHelper.getBitmap(id);
				bitmap = bitmap.copy(DeviceImageHelper.BITMAP_CONFIG, true);
				
				// The default x is a tenth of the width after integer division. y ends at seven
				// eighths of the height, so a 96 px image gives 72 + 12 = 84.
				float x = bitmap.getWidth() / 10;
				float y = bitmap.getHeight() * 3 / 4;
				if(device instanceof StatefulOnOffLight) {
					// StatefulOnOffLight instances move the text right: to four fifths of the
					// width when the timer is under 10, otherwise two thirds. For a 96 px image
					// that is 76 or 64.
					x = timerInSeconds < 10? bitmap.getWidth() * 4 / 5 : bitmap.getWidth() * 2 / 3;
				}
				
				y+=bitmap.getHeight() / 8;
				Paint paint = new Paint();
				paint.setTextSize(Connexoon.CONTEXT.getResources().getDimension(R.dimen.dsi_text_size_12));
				paint.setColor(Color.BLACK);
				
				Canvas canvas = new Canvas(bitmap);
				canvas.drawText(text, x, y, paint);
				return bitmap;
			}
			
		}
		return DeviceImageHelper.getBitmapForResourceName(resourceName);
	}

	/************************************************************************************************
	 * CDevice Implementation
	 ************************************************************************************************/
	public int getWarningTextId() {
		return -1;
	}

	public void update(DeviceView userInterface) {
		// The view is cast directly, so update expects a TimedOnOffLightView.
		int timerInSeconds = ((TimedOnOffLightView) userInterface).getTimerInSeconds();
		// Switching on with 1 to 59 seconds rounds the timer up to 60; off or zero keeps the
		// value.
		if (timerInSeconds != 0 && timerInSeconds < 60) {
			if (((TimedOnOffLightView) userInterface).isOn()){
				timerInSeconds = 60;
			}
		}

		String actionName = DeviceHelper.getLabelForDeviceView(this,this.getCommandLabel(!((TimedOnOffLightView) userInterface).isOn(),timerInSeconds));
		// An existing internal timer takes over when switching on, and the label shows that timer.
		// Otherwise setOnOff receives the state, the view's timer and the label, in that order.
		if (((TimedOnOffLightView) userInterface).isOn() && this.getTimerState() > 0) {
			setOnWithInternalTimer(DeviceHelper.getLabelForDeviceView(this,this.getCommandLabel(!((TimedOnOffLightView) userInterface).isOn(),this.getTimerState())));
		} else {
			setOnOff(((TimedOnOffLightView) userInterface).isOn() ? EPOSDevicesStates.OnOffState.ON : EPOSDevicesStates.OnOffState.OFF, timerInSeconds, actionName);
		}

	}

	

}
