/*
 * Adapts a discrete gate with a pedestrian position to the app's device interfaces by picking the
 * image, control view, current action and labels from the gate's portal state. The state comes
 * from getCurrentGateState when no action is given, and from getClosurePositionFromAction
 * otherwise. The static getCommandLabel and getImageForPortalStates turn that state into a
 * localized label or an image name suffix. Changes made in the control view come back through
 * update, which sends the matching gate command.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DiscreteGateWithPedestrianPosition;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.DiscreteGateWithPedestrianPositionRTSView;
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

import org.json.JSONObject;

public class CDiscreteGateWithPedestrianPosition extends DiscreteGateWithPedestrianPosition implements CDevice,
        CAmbianceDevice {

    public CDiscreteGateWithPedestrianPosition(JSONObject deviceJSON) {
        super(deviceJSON);
    }

    @Override
    public Bitmap createImageToShow() {
        // Passing null makes createImageToShowForAction fall back to the gate's current state
        // instead of an action's target.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // With an action, the image shows the state that action targets; without one it shows the
        // live state.
        return getImageForPortalStates(this, action == null ? getCurrentGateState()
                : getClosurePositionFromAction(action));
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        DiscreteGateWithPedestrianPositionRTSView dgView = (DiscreteGateWithPedestrianPositionRTSView) LayoutInflater
                .from(context).inflate(R.layout.device_discretegatewithpedestrianposition_potrait, null, false);
        // The four drawables are given in the order default, open, pedestrian, closed, and the
        // button map below uses the same slot order, with -1 leaving the first slot without a
        // button.
        dgView.mapRessourceToState(R.drawable.view_rts_gate_pedestrian_default,
                R.drawable.view_rts_gate_pedestrian_open, R.drawable.view_rts_gate_pedestrian_pedestrian,
                R.drawable.view_rts_gate_pedestrian_closed);
        dgView.mapButtonRessourceToState(-1, R.drawable.rts_red_open_horizontal_button_selector,
                R.drawable.rts_red_pedistrian_selector, R.drawable.rts_red_horiontal_close_button_selector);
        // The middle command string is "my" but it is labelled with the pedestrian text, so the
        // centre button is shown as pedestrian while the command it carries is "my".
        dgView.creatCommand("open", "my", "close", R.string.vendor_common_common_js_commands_motor_open,
                R.string.vendor_common_common_js_commands_motor_pedestrian,
                R.string.vendor_common_common_js_commands_motor_close);
        // Scenario and calendar-day editing show all three buttons; steer types other than these
        // and execution leave the view's layout type as it is.
        if (steerType == SteerType.SteerTypeScenario || steerType == SteerType.SteerTypeCalendarDay) {
            dgView.setTypeLeftRightMy();
        } else if (steerType == SteerType.SteerTypeExecution) {
            // During direct execution the middle button is dropped when the gate is open or its
            // state is unknown, and shown for every other state.
            switch (getCurrentGateState()) {
                case OPEN:
                case UNKNOWN:
                    dgView.setTypeLeftRight();
                    break;
                default:
                    dgView.setTypeLeftRightMy();
            }
        }

        return dgView.initializeWithAction(this, action, steerType);

    }

    @Override
    public Action getCurrentAction() {
        // Only the OPEN, PEDESTRIAN and CLOSE states can yield a command; for any other state, or
        // a null command from DeviceCommandUtils, no action is built and null is returned.
        ArrayList<Command> commands = new ArrayList<>();
        Command command = null;
        EPOSDevicesStates.PortalStates portalState = getCurrentGateState();
        switch (portalState) {
            case OPEN:
                command = DeviceCommandUtils.getCommandForState(portalState);
                break;
            case PEDESTRIAN:
                command = DeviceCommandUtils.getCommandForState(portalState);
                break;
            case CLOSE:
                command = DeviceCommandUtils.getCommandForState(portalState);
                break;
        }
        if (command != null) {
            commands.add(command);
        }
        if (commands.size() != 0) {
            Action action = new Action(getDeviceUrl());
            action.setCommands(commands);
            return action;
        }
        return null;
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_ORANGE;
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
        String commandLabel = getCommandLabel(getClosurePositionFromAction(action));
        return DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
    }

    @Override
    public void update(DeviceView deviceView) {
        // The cast requires the view made by getControlViewForAction; any other DeviceView type
        // throws ClassCastException.
        DiscreteGateWithPedestrianPositionRTSView rtsDeviewView = (DiscreteGateWithPedestrianPositionRTSView)
                deviceView;
        String label = getCommandLabel(rtsDeviewView.getState());
        label = DeviceHelper.getLabelForDeviceView(this, label);
        // The view's selected state picks the gate call, and a state outside OPEN, PEDESTRIAN and
        // CLOSE sends nothing.
        switch (rtsDeviewView.getState()) {
            case OPEN:
                openGate(label, true);
                break;
            case PEDESTRIAN:
                openPedestrian(label, true);
                break;
            case CLOSE:
                closeGate(label, true);
                break;
        }
    }

    /**
     * Get the command label for a discrete gate state, or an empty string when the state has no command.
     */
    public static String getCommandLabel(EPOSDevicesStates.PortalStates gateState) {
        // -1 marks "no label"; Android resource ids are positive, so the id > 0 test below
        // separates a found string from that marker.
        int id = -1;
        switch (gateState) {
            case OPEN:
                id = R.string.vendor_common_common_js_commands_motor_open;
                break;
            case PEDESTRIAN:
                id = R.string.vendor_common_common_js_commands_motor_pedestrian;
                break;
            case CLOSE:
                id = R.string.vendor_common_common_js_commands_motor_close;
                break;
        }
        if (id > 0) {
            return Connexoon.CONTEXT.getResources().getString(id);
        }
        return "";
    }


    /**
     * Builds the image name from the device's default resource name plus a state suffix: for a
     * base name N, OPEN gives N_0, CLOSE N_100, PEDESTRIAN N_pieton and UNKNOWN N_unknown, while
     * any other state keeps N unchanged. A null state throws NullPointerException from the switch.
     */
    public static Bitmap getImageForPortalStates(Device device, EPOSDevicesStates.PortalStates states) {
        String imageName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        switch (states) {
            case OPEN:
                imageName += "_0";
                break;
            case UNKNOWN:
                imageName += "_unknown";
                break;
            case PEDESTRIAN:
                imageName += "_pieton";
                break;
            case CLOSE:
                imageName += "_100";
                break;
        }
        return DeviceImageHelper.getBitmapForResourceName(imageName);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean waterSensible) {
        // No default ambiance action exists for this gate, whatever the ambiance type or water
        // flag.
        return null;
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
}
