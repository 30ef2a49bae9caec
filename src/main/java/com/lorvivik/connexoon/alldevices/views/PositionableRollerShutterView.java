/*
 * Adapts a RollerShutterWidget, inflated from a layout, to DeviceView. initializeWithAction picks
 * the starting closure position from the device or an action and passes it to the widget.
 * getPosition and getCommand read the widget back, and every position change the widget reports
 * notifies the parent TouchLinearLayout.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableRollerShutter;
import com.drarefen.epos.device.overkiz.PositionableRollerShutterUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterWidget;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterWidgetListener;

import java.util.ArrayList;

public class PositionableRollerShutterView extends RelativeLayout implements DeviceView, RollerShutterWidgetListener
{
	
	private RollerShutterWidget mShutter;
	
	SteerType mSteerType = SteerType.SteerTypeExecution;
	
	public PositionableRollerShutterView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public PositionableRollerShutterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PositionableRollerShutterView(Context context)
	{
		super(context);
		init();
	}
	
	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this RelativeLayout,
		// where findViewById then finds the shutter.
		inflater.inflate(R.layout.device_positionable_roller_shutter, this, true);
		
		mShutter = (RollerShutterWidget) findViewById(R.id.shutter);
		mShutter.setListener(this);
	}
	
	
	@Override
	public String getLabelActionGroup() {
		String action = "";
		// 100 is checked before 0. The -1 returned without a widget falls through to the set-at
		// string.
		if (getPosition() == 100) {
			action = getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		} else if (getPosition() == 0) {
			action = getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		} else {
			action = getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).
					replace("${pos}", ""+getPosition());
		}
		return action;
	}
	
	@Override
	public void clear()
	{
		if (mShutter != null)
			mShutter.clear();
	}
	
	@Override
	public View initializeWithAction(Device device, Action action, SteerType steerType)
	{
		mSteerType = steerType;
		// Stays -1 when the device matches neither shutter type.
		int initialPosition = -1;
		if (device instanceof PositionableRollerShutter) {

			PositionableRollerShutter positionableRollerShutter = (PositionableRollerShutter) device;

			if (action == null) {
				initialPosition = positionableRollerShutter.getCurrentClosurePosition();
			} else {
				initialPosition = positionableRollerShutter.getClosurePositionFromAction(action);
			}
		}
		
		boolean isUno = false;
		// Runs after the generic check, so for an Uno device its target closure state replaces any
		// position read above.
		if (device instanceof PositionableRollerShutterUno) {

			initialPosition = ((PositionableRollerShutterUno) device).getTargetClosureState();
			isUno = true;
		}
		
		if (mShutter != null)
			mShutter.initWithPosition(initialPosition, isUno);

		return this;
	}

	@Override
	public ArrayList<Command> getCommand()
	{
		// Returns null, not an empty list, when there is no widget or the widget still reports
		// isFirstTouch().
		if (mShutter != null && (mShutter.isFirstTouch() == false)) {
			ArrayList<Command> listCommand = new ArrayList<Command>(1);
			listCommand.add(DeviceCommandUtils.getCommandForClosureOrUpDownPosition(getPosition()));
			return listCommand;
		}
		return null;
	}

	@Override
	public void consumeFirstTouch(boolean consume)
	{

	}
	
	@Override
	public void onPositionChanged(int positionPercent)
	{
		// Casts the parent to TouchLinearLayout; any other parent throws ClassCastException.
		DeviceHelper.setTouchNotify((TouchLinearLayout)getParent());
	}
	
	public int getPosition()
	{
		// -1 signals that no widget is present.
		if (mShutter == null)
			return -1;
		return mShutter.getPosition();
	}
	

	@Override
	public void registerDeviceViewListener(IDeviceViewListener listener)
	{

	}
	

}
