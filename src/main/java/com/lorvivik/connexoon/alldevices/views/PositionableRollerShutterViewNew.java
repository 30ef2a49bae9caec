/*
 * Shows a roller shutter widget the user drags to a position and turns that position into one
 * closure command. A constructor inflates the layout and hides the info button.
 * initializeWithAction then reads the start position from the device or from a saved action, shows
 * the info button for micro-module controllable devices, and seeds the RollerShutterView with this
 * view as its listener. getCommand and getLabelActionGroup both read the widget's current position
 * back through getPosition.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableRollerShutter;
import com.drarefen.epos.device.overkiz.PositionableRollerShutterUno;
import com.drarefen.epos.extension.device.DeviceMicroModuleExtKt;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterView;
import com.lorvivik.drarefen.view.rollershutter.RollerShutterWidgetListener;

import java.util.ArrayList;

public class PositionableRollerShutterViewNew extends RelativeLayout implements DeviceView, RollerShutterWidgetListener {

	private RollerShutterView mShutter;
    private Button mInfo;

    // Listeners
	private View.OnClickListener mInfoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
            showDialog(true);
		}
	};

	public PositionableRollerShutterViewNew(Context context) {
		super(context);
		init();
	}

	public PositionableRollerShutterViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PositionableRollerShutterViewNew(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public View initializeWithAction(Device device, Action action, SteerType mSteerType) {
		// Stays -1 when the device is neither shutter type, and that -1 is handed to the widget
		// unchanged.
		int position = -1;
        boolean isNewPRSU = false;

        if (device instanceof PositionableRollerShutter){
            PositionableRollerShutter postionableRS = (PositionableRollerShutter) device;
            if (action == null)
                position = postionableRS.getCurrentClosurePosition();
            else position = postionableRS.getClosurePositionFromAction(action);
        }

        // Runs after the first check, so for a device matching both types the Uno target closure
        // state overrides the position found above and switches the widget to its newer mode.
        if(device instanceof PositionableRollerShutterUno){
            PositionableRollerShutterUno postionableRS = (PositionableRollerShutterUno) device;
            isNewPRSU = true;
            position = postionableRS.getTargetClosureState();
        }


		// The info button stays hidden, as init left it, unless the device is micro-module
		// controllable.
		if (DeviceMicroModuleExtKt.isMicroModuleControllable(device)) {
			mInfo.setVisibility(View.VISIBLE);
            mInfo.setOnClickListener(mInfoClickListener);
		}

        if (mShutter != null) mShutter.initPosition(position, this, isNewPRSU);

        return this;
    }

    @Override
    public ArrayList<Command> getCommand() {
        // Returns a command only once the widget reports a first touch; otherwise null, which
        // callers must treat as no change to send.
        if (mShutter != null && mShutter.isFirstTouch()){
            ArrayList<Command> commands = new ArrayList<>(1);
            commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(getPosition()));
            return commands;
        }
        return null;
    }

	@Override
	public String getLabelActionGroup() {
		// For example, 100 gives the close label, 0 the open label, and 40 gives the set-at text
		// with ${pos} replaced by 40.
		if (getPosition() == 100)
			return getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
		if (getPosition() == 0)
			return getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
		return getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + getPosition());
	}

	@Override
	public void clear() {
		if (mShutter != null) {
			mShutter.clear();
		}
	}

    @Override
    public void onPositionChanged(int newPosition) {
        // The parent must be a TouchLinearLayout, otherwise this cast throws ClassCastException.
        DeviceHelper.setTouchNotify((TouchLinearLayout)this.getParent());
    }

    public int getPosition() {
		// -1 signals that no shutter widget was found in the inflated layout.
		if (mShutter == null)
			return -1;
		return mShutter.getPosition();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children are added to this layout and the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.device_positionable_roller_shutter_view, this, true);

        mShutter = (RollerShutterView) findViewById(R.id.shutter);

		mInfo = (Button)findViewById(R.id.info);
		mInfo.setVisibility(View.GONE);
	}

    private void showDialog(boolean isDialogAboutMotorSecurityPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Chooses between the motor position warning and the dead micro-module battery message.
        if (isDialogAboutMotorSecurityPosition) builder.setMessage(R.string.vendor_common_common_js_positionmotorwarn);
        else builder.setMessage(R.string.core_errors_js_protocolerrors_micro_module_battery_dead);
        builder.setPositiveButton(R.string.config_common_js_ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void consumeFirstTouch(boolean consume) {
        //Unusued implementation
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        //Implémentation non utilise
    }
}
