/*
 * Adapts a roller shutter with closure and progressive slat orientation to the app's device and
 * ambiance interfaces. createImageToShowForAction takes closure and orientation from the live
 * state or from an action. A static helper picks a shutter frame and a slat overlay from those
 * values and draws the overlay centered on a mutable copy of the frame. update reads position and
 * orientation from the control view, builds a localized label that always carries the angle unless
 * the shutter is fully open or fully closed flat, and stores all three through
 * setClosureAndOrientation. getCurrentAction packs the live states into one combined command.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableOrProgressiveOrientableRollerShutter;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableOrProgressiveOrientableRollerShutterView;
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

public class CPositionableOrProgressiveOrientableRollerShutter extends PositionableOrProgressiveOrientableRollerShutter implements CDevice, CAmbianceDevice
{

	public CPositionableOrProgressiveOrientableRollerShutter(JSONObject data)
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
		int slatesOrientation;
		int closurePosition;
		
		// Unlike the non-progressive shutter, the orientation is passed on unchanged whatever the
		// closure, and the image helper decides how to use it.
		if(action == null){
			slatesOrientation = getCurrentSlatesOrientation();
			closurePosition = getCurrentClosurePosition();
		}
		else {
			slatesOrientation = getSlateOrientationFromAction(action);
			closurePosition = getClosurePositionFromAction(action);
		}

		return getImageForPositionableOrProgressiceOrientable(this, closurePosition, slatesOrientation);
	}

	@Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType)
	{
		// Create and return the view
		return new PositionableOrProgressiveOrientableRollerShutterView(context).initializeWithAction(this, action, steerType);
	}

	@Override
	public Action getCurrentAction()
	{
		//Create command
		ArrayList<Command> commands = new ArrayList<Command>();
		// Rebuilt from the current closure and orientation; an unknown position (-1) gives no action.
		if (getCurrentClosurePosition() == -1) return null;
		// Closure and orientation are packed into one command built for this device type, so both
		// are restored together.
		commands.add(DeviceCommandUtils.getClosureAndOrientationCommandForPOPORS(getCurrentClosurePosition(), getCurrentSlatesOrientation()));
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
		// Both values come from the action rather than the live state, so the name describes the
		// action's target.
		int closurePosition = getClosurePositionFromAction(action);
		int slatesPosition = getSlateOrientationFromAction(action);
		
		String label = getCommandLabel(closurePosition, slatesPosition);
		
		return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
	}

	@Override
	public void update(DeviceView view)
	{
		// The view must be a PositionableOrProgressiveOrientableRollerShutterView, or the cast
		// throws. Its getPosition and getOrientationPosition feed both the label and the stored
		// values.
		PositionableOrProgressiveOrientableRollerShutterView menuView = (PositionableOrProgressiveOrientableRollerShutterView) view;

		String command = getCommandLabel(menuView.getPosition(), menuView.getOrientationPosition());
		command = DeviceHelper.getLabelForDeviceView(this, command);

		setClosureAndOrientation(menuView.getPosition(), menuView.getOrientationPosition(), command);
	}

	// Static methods
	public static String getCommandLabel(int sensorPosition, int sensorOrientation)
	{
		// The angle text is built once, because two different branches append it.
		String angleString = "" + sensorOrientation;
		// The checks run in order. Position 0 is open whatever the orientation, and (100,100) is
		// closed. Positions 100, 98 and 95 with any other orientation give closed plus the angle,
		// so (98,40) reads close - orientation 40. Any other position gives set at plus the angle,
		// so (50,20) reads set at 50 - orientation 20.
		if (sensorPosition == 0) // top
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		else if (sensorPosition == 100 && sensorOrientation == 100) // bottom
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		else if(sensorPosition == 100 || sensorPosition == 98 || sensorPosition == 95)
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close) + " - " + 
				   Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_orientation).replace("${angle}", angleString);
		else
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", sensorPosition+"") + " - " + Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_orientation).replace("${angle}", angleString);
	}


	public static Bitmap getImageForPositionableOrProgressiceOrientable(Device device, int rollerShutterPosition, int slatePosition)
	{
		String spriteResourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
		String rollerShutterImageName;
		String slateImageName;
	
		int currentSlateResourceId;
		int currentShutterResourceId;
		
		// The slat overlay is slate_0 when the shutter is fully open or fully closed. In between,
		// it is slate_25 when the orientation is not 100, and slate_0 when it is 100.
		if((rollerShutterPosition == 100 || rollerShutterPosition == 0))
			slateImageName = "device_state" + "_slate_" + "0";
		else
			if(slatePosition != 100){
				slateImageName = "device_state" + "_slate_" + "25";
			}
			else{
				slateImageName = "device_state" + "_slate_" + "0";
			}
		
		// At full closure, the frame suffix follows the orientation, giving sprite + "_100_" + the
		// DeviceStateUtils value for the orientation. Otherwise the name is the DeviceStateUtils
		// value for the position, followed by "_0" when the slats are oriented or "_100" when the
		// orientation is 100.
		if(rollerShutterPosition == 100)
			rollerShutterImageName = spriteResourceName + "_100" + "_" + DeviceStateUtils.getValueForDeviceStateValue(slatePosition);
		else
			rollerShutterImageName =  spriteResourceName + "_" + DeviceStateUtils.getValueForDeviceStateValue(rollerShutterPosition) + "_" + ((slatePosition != 100)?0:100);
	

		currentShutterResourceId = DeviceImageHelper.getIdentifierForResourceName(rollerShutterImageName);
		currentSlateResourceId = DeviceImageHelper.getIdentifierForResourceName(slateImageName);
		
		// Ids of 0 or -1 fall back to the default _0_0 shutter frame and slate_0, so a name with
		// no matching resource still gives a drawable bitmap.
		if((currentShutterResourceId == 0) || (currentShutterResourceId == -1)){
			currentShutterResourceId = R.drawable.device_state_positionableorprogressiveorientablerollershutter_0_0;	
		}
	
		if((currentSlateResourceId == 0)||(currentSlateResourceId == -1)){
			currentSlateResourceId = R.drawable.device_state_slate_0;				
		}
		
		// The frame is copied as mutable with the helper's bitmap config so the Canvas can draw
		// into it without changing the helper's bitmap.
		Bitmap currentImage=DeviceImageHelper.getBitmapForResourceId(currentShutterResourceId).copy(DeviceImageHelper.BITMAP_CONFIG, true);
		
		Bitmap currentSlate = DeviceImageHelper.getBitmapForResourceId(currentSlateResourceId);
		
		Canvas overlayCanvas = new Canvas(currentImage);

		// The overlay is centered by half the size difference in each axis, using integer
		// division. For example, a 100-pixel frame and a 40-pixel slat place the slat at x = 30.
		overlayCanvas.drawBitmap(currentSlate, (currentImage.getWidth() - currentSlate.getWidth()) / 2, (currentImage.getHeight() - currentSlate.getHeight()) / 2, CDevice.mBitmapPaint);

		return currentImage;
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
