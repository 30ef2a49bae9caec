/*
 * Wraps the library garage door whose state is a PortalStates value rather than a percentage, and
 * maps each state to an image suffix, a label and a command. The control view is inflated from a
 * layout and fed drawables, button selectors and three named commands before initializeWithAction
 * runs. update reads the state the user picked back from that view and calls setState.
 * getCurrentAction can return null, so callers must handle a missing action.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.PositionableGarageDoorWithPartialPosition;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableGarageDoorWithPartialPositionView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSGarageGate;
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

public class CPositionableGarageDoorWithPartialPosition extends PositionableGarageDoorWithPartialPosition implements CDevice, CAmbianceDevice {

    public CPositionableGarageDoorWithPartialPosition(JSONObject data) {
        super(data);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        EPOSDevicesStates.PortalStates state;
        // A null action shows the live state; otherwise the state derived from the action's
        // commands is pictured.
        state = action == null ? getCurrentState() : getOpenClosedPartialStateFromAction(action);
        return getImageForPortalStates(this, state);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        // Inflated with a null root and attachToRoot false, so the view has no parent yet; the
        // cast relies on the layout's root being this view class.
        PositionableGarageDoorWithPartialPositionView view = (PositionableGarageDoorWithPartialPositionView) LayoutInflater
                .from(context).inflate(R.layout.device_positionablegaragedoorwithpartialposition_view, null, false);
        // The four state drawables are given in the order info, open, partial, close; the button
        // call below follows the same order, with -1 in the first slot instead of a drawable id.
        view.mapRessourceToState(R.drawable.view_garage_rts_info, R.drawable.view_positionable_garage_open,
                R.drawable.view_positionable_garage_partial, R.drawable.view_positionable_garage_close);
        view.mapButtonRessourceToState(-1,R.drawable.rts_red_up_button_selector, R.drawable.rts_red_partial_vertical_button_selector, R.drawable.rts_red_down_button_selector);
        // The command names "open", "my" and "close" pair with the open, ventilation and close
        // strings, so the middle "my" command is labelled as ventilation, matching the PARTIAL
        // text in getCommandLabel.
        view.creatCommand("open","my","close",R.string.vendor_common_common_js_commands_motor_open,R.string.vendor_common_common_js_commands_motor_ventilation, R.string.vendor_common_common_js_commands_motor_close);
        // The steer type is not consulted here: showMyAlways and setTypeUpDowntMy apply for every
        // steer type, unlike the gate class, which picks a layout per steer type.
        view.showMyAlways();
        view.setTypeUpDowntMy();
        // The return value of initializeWithAction is not used; the inflated view itself is
        // returned.
        view.initializeWithAction(this, action, steerType);
        return view;
    }

    @Override
    public Action getCurrentAction() {
        List<Command> commands = new ArrayList<>();
        EPOSDevicesStates.PortalStates currentState = getCurrentState();
        Command command = null;
        // UNKNOWN yields no command, so for it the method returns null instead of an empty action.
        switch (currentState) {
            case OPEN:
            case PEDESTRIAN:
            case PARTIAL:
            case CLOSE:
                // OPEN, PEDESTRIAN, PARTIAL and CLOSE share one call, letting DeviceCommandUtils
                // choose the command for the state.
                command = DeviceCommandUtils.getCommandForState(currentState);
                break;
            default:
                break;//Nothing to do
        }
        if (command != null) {
            commands.add(command);
        }

        // Besides UNKNOWN, this also returns null if getCommandForState yields null for a listed
        // state.
        if (commands.size() < 1) {
            return null;
        }

        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_ORANGE;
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
    public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
        return true;
    }

    @Override
    public int getWarningTextId() {
        return R.string.gateandgaragedoormessagekey;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSGarageGate();
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // PEDESTRIAN and UNKNOWN have no case in getCommandLabel, so their actions get an empty
        // label before DeviceHelper handles it.
        String label = getCommandLabel(getOpenClosedPartialStateFromAction(action));
        return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // The cast assumes the view was built by getControlViewForAction; another DeviceView type
        // throws ClassCastException.
        PositionableGarageDoorWithPartialPositionView reorderedView = (PositionableGarageDoorWithPartialPositionView) view;
        String label = getCommandLabel(reorderedView.getState());
        label = DeviceHelper.getLabelForDeviceView(this, label);
        // The state and label are stored with false as the third argument, whereas the
        // closure-position door passes true to setClosurePosition.
        setState(reorderedView.getState(), label, false);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean onDevice) {
        return null;
    }

    /**
     * Returns the open, close or ventilation text for OPEN, CLOSE and PARTIAL; every other state,
     * PEDESTRIAN included, keeps the initial empty string.
     */
    private static String getCommandLabel(EPOSDevicesStates.PortalStates state) {
        String txt = "";
        switch (state) {
            case OPEN:
                txt = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
                break;
            case CLOSE:
                txt = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
                break;
            case PARTIAL:
                txt = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_ventilation);
                break;
            default:
                break;
        }
        return txt;
    }

    /**
     * Appends a suffix to the device's default resource name: OPEN gives "_0", PARTIAL "_50",
     * CLOSE "_100", PEDESTRIAN "_pedestrian" and UNKNOWN "_unknown". Any other value loads the
     * bare default name.
     */
    public static Bitmap getImageForPortalStates(Device device, EPOSDevicesStates.PortalStates state) {
        String imageName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        switch (state) {
            case OPEN:
                imageName += "_0";
                break;
            case PEDESTRIAN:
                imageName += "_pedestrian";
                break;
            case CLOSE:
                imageName += "_100";
                break;
            case UNKNOWN:
                imageName += "_unknown";
                break;
            case PARTIAL:
                imageName += "_50";
                break;
            default:
                break;// Nothing to do
        }
        return DeviceImageHelper.getBitmapForResourceName(imageName);
    }
}
