/*
 * Adapts a roller shutter whose closure and slat orientation can both be set, producing composite
 * images, labels and commands for the app's device interfaces. createImageToShowForAction reads
 * closure and orientation from the live state or from an action. It passes them to a static helper
 * that centers a slat overlay on a shutter frame. The control view reports back through update,
 * which labels the chosen position and angle and stores both with setClosureAndOrientation.
 * getCurrentAction rebuilds one combined command from the live states, and labels are built from
 * the static Connexoon.CONTEXT.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableOrOrientableRollerShutter;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.drarefen.epos.utils.SlateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableOrOrientableRollerShutterView;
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

public class CPositionableOrOrientableRollerShutter extends PositionableOrOrientableRollerShutter implements CDevice, CAmbianceDevice
{

	public CPositionableOrOrientableRollerShutter(JSONObject data)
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

		if(action == null) {
			slatesOrientation = getCurrentSlatesOrientation();
			closurePosition = getCurrentClosurePosition();
		}
		else {
			slatesOrientation = getSlatesOrientationFromAction(action);
			closurePosition = getClosurePositionFromAction(action);
		}

		// The orientation reaches the image only at closure 95, and at any other closure the slat
		// state is forced to 100. For example, closure 95 with orientation 30 passes 30, while
		// closure 40 with orientation 30 passes 100.
		int slatesState = (closurePosition != 95) ? 100 : slatesOrientation;

		return getImageForPositionableOrOrientableRollerShutter(this, closurePosition, slatesState);
	}

	@Override
	public View getControlViewForAction(Context context, Action action, SteerType steerType)
	{
		// Create and return the view
		return new PositionableOrOrientableRollerShutterView(context).initializeWithAction(this, action, steerType);
	}

	@Override
	public Action getCurrentAction()
	{
		//Create command
		ArrayList<Command> commands = new ArrayList<Command>();
		// The current action is rebuilt from the live closure and orientation states; an unknown
		// position (-1) gives no action.
		if (getCurrentClosurePosition() == -1) return null;
		// Position and orientation travel in a single command, so replaying the action restores
		// both together.
		commands.add(DeviceCommandUtils.getCommandForClosureOrOrientation(getCurrentClosurePosition(), getCurrentSlatesOrientation()));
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
		// Both values come from the action, not the live state, so the name describes the action's
		// target.
		int slatesOrientation = getSlatesOrientationFromAction(action);
		int closurePosition = getClosurePositionFromAction(action);

		String label = getCommandLabel(closurePosition, slatesOrientation);

		return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
	}

	@Override
	public void update(DeviceView view)
	{
		PositionableOrOrientableRollerShutterView menuView = (PositionableOrOrientableRollerShutterView) view;

		// The view must be a PositionableOrOrientableRollerShutterView, or the cast throws. Its
		// right position percent and angle percent feed both the label and the stored values, so
		// the label and the values match.
		String command = getCommandLabel(menuView.getPositionPercentRight(), menuView.getAnglePercent());
		command = DeviceHelper.getLabelForDeviceView(this, command);

		setClosureAndOrientation(menuView.getPositionPercentRight(), menuView.getAnglePercent(), command);
	}


	// Static methods

	public static String getCommandLabel(int sensorPosition, int sensorOrientation)
	{
		// The checks run in order. (0,100) is open and (100,100) is closed. Any orientation other
		// than 100, or position 95, then gives closed plus the angle, so (95,40) reads close -
		// orientation 40. Only a position with orientation 100 reaches the "set at" text, so
		// (60,100) gives set at 60.
		if (sensorPosition == 0 && sensorOrientation == 100) // top
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		else if (sensorPosition == 100 && sensorOrientation == 100) // bottom
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		else if(sensorOrientation != 100 || sensorPosition == 95)	// position 95 is labelled as closed with an orientation
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close) + " - " + 
				   Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_orientation).replace("${angle}", sensorOrientation+"");
		else 
			return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", sensorPosition+"");
	}

	public static Bitmap getImageForPositionableOrOrientableRollerShutter(Device device, int closurePosition, int slatesPosition)
	{
		String spriteResourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		
		// The slat value is inverted before the lookup, so slatesPosition 30 asks SlateUtils for
		// 70 and 100 asks for 0.
		final String slateImageName = "device_state_slate_"+ SlateUtils.getValueForPOORSlateStateValue(100-slatesPosition);
	
		String rollerShutterImageName;
		
		// Full closure uses the literal "_100" suffix, while other positions take their suffix
		// from DeviceStateUtils.
		if(closurePosition == 100)
			rollerShutterImageName = spriteResourceName + "_100";
		else
			rollerShutterImageName = spriteResourceName + "_" + DeviceStateUtils.getValueForDeviceStateValue(closurePosition);

	
		Bitmap currentImage;
		int currentShutterResourceId = DeviceImageHelper.getIdentifierForResourceName(rollerShutterImageName);
		int currentSlateResourceId = DeviceImageHelper.getIdentifierForResourceName(slateImageName);
		
		final int shutterDefaultResourceId = R.drawable.device_state_positionableororientablerollershutter_0;
		final int slateDefaultResourceId = R.drawable.device_state_slate_0;
	
		// An id of 0 is replaced by the default _0 shutter or slat drawable, so a name with no
		// matching resource still gives a drawable image.
		if (currentShutterResourceId == 0)
			currentShutterResourceId = shutterDefaultResourceId;
		
		if(currentSlateResourceId == 0)
			currentSlateResourceId = slateDefaultResourceId;
		
		currentImage = DeviceImageHelper.getBitmapForResourceId(currentShutterResourceId);
		// The frame is copied as a mutable ARGB_8888 bitmap because a Canvas can only draw into a
		// mutable bitmap. Drawing on the copy leaves the bitmap returned by the helper unchanged.
		currentImage = currentImage.copy(bitmapConfig, true);
	
		Bitmap currentSlate = DeviceImageHelper.getBitmapForResourceId(currentSlateResourceId);
		
		Canvas overlayCanvas = new Canvas(currentImage);
		
		// The slat is centered by offsetting it by half the size difference, using integer
		// division. For example, a 100-pixel-wide frame with a 40-pixel slat places it at x = 30.
		overlayCanvas.drawBitmap(currentSlate,  (currentImage.getWidth() - currentSlate.getWidth()) / 2, (currentImage.getHeight() - currentSlate.getHeight()) / 2, CDevice.mBitmapPaint);
		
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
