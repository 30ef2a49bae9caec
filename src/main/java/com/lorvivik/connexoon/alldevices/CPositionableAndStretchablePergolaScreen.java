/*
 * Wraps the pergola screen device model so the app can draw it, label its actions and drive it
 * from its control view. Images and labels come from a pair of values: a tight position, where -1
 * marks the stretched state, and a closure position from 0 to 100. These are read from the
 * device's current state, or from an Action when one is supplied. When the control view reports a
 * new position, update() builds a label, then picks undeploy, deploy or setClosure.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.PositionableAndStretchablePergolaScreen;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableAndStretchablePergolaScreenView;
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
import java.util.List;

import org.json.JSONObject;

public class CPositionableAndStretchablePergolaScreen extends PositionableAndStretchablePergolaScreen implements CDevice, CAmbianceDevice {

    public CPositionableAndStretchablePergolaScreen(JSONObject i_JSONObject) {
        super(i_JSONObject);
    }

    @Override
    public Bitmap createImageToShow() {
        // A null action tells createImageToShowForAction to use the device's live state instead of
        // a stored action.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        int tightPosition;
        int closurePosition;
        // Both values come from the same source, so a preview for an action never mixes in the
        // device's live state.
        if (action == null) {
            tightPosition = getCurrentTightPosition();
            closurePosition = getCurrentClosurePosition();
        } else {
            tightPosition = getTightPositionFromAction(action);
            closurePosition = getClosurePositionFromAction(action);
        }
        // The helper takes closure before tight, the reverse of the order the locals are read in.
        return getImageForPositionWithTender(this, closurePosition, tightPosition);
    }

    @Override
    public View getControlViewForAction(Context i_Context, Action i_Action, SteerType i_SteerType) {
        return new PositionableAndStretchablePergolaScreenView(i_Context).initializeWithAction(this, i_Action, i_SteerType);
    }

    @Override
    public Action getCurrentAction() {

        List<Command> commands = new ArrayList<>();
        // A current tight position of -1 becomes the STRETCHED state; any other value is sent as
        // UNKNOWN. The command therefore carries either the stretched flag or the plain closure
        // position.
        Command command = DeviceCommandUtils.getCommandForPositionableAndStretchablePergolaScreen(getCurrentTightPosition() == -1 ? EPOSDevicesStates.PergolaScreenState.STRETCHED : EPOSDevicesStates.PergolaScreenState.UNKNOWN, getCurrentClosurePosition());
        commands.add(command);
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_GREEN;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // Uses the same -1 to STRETCHED mapping as getCurrentAction, so a stored action's label
        // matches the label shown when it was recorded.
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getTightPositionFromAction(action) == -1 ? EPOSDevicesStates.PergolaScreenState.STRETCHED : EPOSDevicesStates.PergolaScreenState.UNKNOWN, getClosurePositionFromAction(action)), withUserName);
    }

    @Override
    public void update(DeviceView i_DeviceView) {
        PositionableAndStretchablePergolaScreenView pergolaScreenView = (PositionableAndStretchablePergolaScreenView) i_DeviceView;
        // The label is built from the view's state before any command is chosen, and it is passed
        // to whichever of the three calls below runs.
        String commandLabel = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(pergolaScreenView.getCurrentState(), pergolaScreenView.getPosition()));
        // The ends of the range get their own commands: 0 calls undeploy and 100 calls deploy.
        // Only values strictly between them go through setClosure, which also carries the view's
        // stretch state.
        if (pergolaScreenView.getPosition() == 0) {
            undeploy(commandLabel);
        } else if (pergolaScreenView.getPosition() == 100) {
            deploy(commandLabel);
        } else {
            setClosure(pergolaScreenView.getCurrentState(), pergolaScreenView.getPosition(), commandLabel);
        }
    }

    /**
     * STRETCHED wins over any closure value, so a stretched screen at closure 100 is labelled as
     * tight, not as closed. After that, 100 means close, 0 means open, and anything else means set
     * at a position.
     */
    public static String getCommandLabel(EPOSDevicesStates.PergolaScreenState i_PergolaScreenState, int i_Closure) {
        if (i_PergolaScreenState == EPOSDevicesStates.PergolaScreenState.STRETCHED) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_lorvivik_io_pergola_pergola_js_commands_tight);
        } else if (i_Closure == 100) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        } else {
            if (i_Closure == 0) {
                return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
            }
            // For example, closure 35 replaces the ${pos} placeholder in the string with "35".
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + i_Closure);
        }
    }

    public static Bitmap getImageForPositionWithTender(Device i_Device, int i_ClosurePosition, int i_TightPosition) {
        String deviceDefaultResourceName = DeviceImageHelper.getDeviceDefaultResourceName(i_Device);
        // Tight position -1 picks the "_tender" variant of the default image name and ignores
        // closure. Otherwise the suffix is the closure value as converted by DeviceStateUtils.
        return DeviceImageHelper.getBitmapForResourceName(i_TightPosition == -1 ? deviceDefaultResourceName + "_tender" : deviceDefaultResourceName + "_" + DeviceStateUtils.getValueForDeviceStateValue(i_ClosurePosition));
    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    @Override
    public boolean isActionPresentForSteerType(Action i_Action, SteerType i_SteerType) {
        return true;
    }

    @Override
    public boolean isInCalendarDay() {
        return true;
    }

    @Override
    public boolean isInActionGroup() {
        return true;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isAmbiance) {
        return null;
    }
}
