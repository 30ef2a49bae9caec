/*
 * Wraps the library gate that has open, pedestrian and closed states, mapping the current or
 * requested state to images, labels, a replayable command and a control view. The control view is
 * inflated and configured, and its button layout is chosen from the steer type and, during live
 * execution, from the gate's current state. update turns the state chosen in that view into one of
 * three gate calls: openGate, openPedestrian or closeGate. getCurrentAction returns null when the
 * current state has no command, so callers must accept a missing action.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.PositionableGateWithPedestrianPosition;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableGateWithPedestianPositionRTSView;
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

public class CPositionableGateWithPedestrianPosition extends PositionableGateWithPedestrianPosition implements CDevice, CAmbianceDevice {

    public CPositionableGateWithPedestrianPosition(JSONObject data) {
        super(data);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        EPOSDevicesStates.PortalStates state;
        // Here getClosurePositionFromAction yields a PortalStates value, not a number, so both
        // branches feed getImageForPortalStates.
        state = action == null ? getCurrentGateState() : getClosurePositionFromAction(action);
        return getImageForPortalStates(this, state);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        PositionableGateWithPedestianPositionRTSView view = (PositionableGateWithPedestianPositionRTSView) LayoutInflater
                .from(context).inflate(R.layout.device_positionablegatewithpedestrianposition_potrait, null, false);
        view.mapRessourceToState(R.drawable.view_rts_gate_pedestrian_default, R.drawable.view_rts_gate_pedestrian_open,
                R.drawable.view_rts_gate_pedestrian_pedestrian, R.drawable.view_rts_gate_pedestrian_closed);
        view.mapButtonRessourceToState(-1,R.drawable.rts_open2_button_selector, R.drawable.rts_red_pedistrian_selector, R.drawable.rts_red_horiontal_close_button_selector);
        // The middle "my" command is labelled with the pedestrian string, which makes it the
        // pedestrian-opening button.
        view.creatCommand("open","my","close",R.string.vendor_common_common_js_commands_motor_open,R.string.vendor_common_common_js_commands_motor_pedestrian, R.string.vendor_common_common_js_commands_motor_close);
        // Scenario and calendar-day editing always get the left/right/My layout, whatever the
        // gate's current state.
        if(steerType==SteerType.SteerTypeScenario || steerType==SteerType.SteerTypeCalendarDay){
            view.setTypeLeftRightMy();
        }else if(steerType==SteerType.SteerTypeExecution){
            // During live execution, OPEN or UNKNOWN gets the left/right layout without My, and
            // every other state gets the layout with My; for example, a closed gate shows the My
            // variant.
            final EPOSDevicesStates.PortalStates type=this.getCurrentGateState();
            switch (type){
                case OPEN:
                case UNKNOWN:
                    view.setTypeLeftRight();
                    break;
                default:
                    view.setTypeLeftRightMy();
            }
        }
        // Unlike the door class above, this returns the result of initializeWithAction rather than
        // the inflated view.
        return view.initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction() {
        List<Command> commands = new ArrayList<>();
        EPOSDevicesStates.PortalStates currentGateState = getCurrentGateState();
        Command command = null;
        // PARTIAL is not listed, unlike in the partial-position door, so a gate in that state
        // falls to default and produces no command.
        switch (currentGateState) {
            case OPEN:
            case PEDESTRIAN:
            case CLOSE:
                command = DeviceCommandUtils.getCommandForState(currentGateState);
                break;
            default:
                break;//Nothing to do
        }
        if (command != null) {
            commands.add(command);
        }

        // No command means no action: null is returned instead of an action with an empty command
        // list.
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
        // The state comes from the action; states without a label case give an empty string before
        // DeviceHelper formats it.
        String label = getCommandLabel(getClosurePositionFromAction(action));
        return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // The cast assumes the view came from getControlViewForAction; another DeviceView type
        // throws ClassCastException.
        PositionableGateWithPedestianPositionRTSView reorderedView = (PositionableGateWithPedestianPositionRTSView) view;
        String label = getCommandLabel(reorderedView.getState());
        label = DeviceHelper.getLabelForDeviceView(this, label);
        // Each chosen state calls its own gate method with the label and true; any other state,
        // such as UNKNOWN, leaves the device unchanged.
        switch (reorderedView.getState()) {
            case OPEN:
                openGate(label, true);
                break;
            case PEDESTRIAN:
                openPedestrian(label, true);
                break;
            case CLOSE:
                closeGate(label, true);
                break;
            default:
                break;//Nothing to do
        }
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean onDevice) {
        return null;
    }

    /**
     * res stays -1 for unmapped states, and the res > 0 check returns an empty string instead of
     * looking up that id.
     */
    public static String getCommandLabel(EPOSDevicesStates.PortalStates state) {
        int res = -1;
        switch (state) {
            case OPEN:
                res = R.string.vendor_common_common_js_commands_motor_open;
                break;
            case CLOSE:
                res = R.string.vendor_common_common_js_commands_motor_close;
                break;
            case PEDESTRIAN:
                res = R.string.vendor_common_common_js_commands_motor_pedestrian;
                break;
            default:
                break;//Nothing to do
        }
        return res > 0 ? Connexoon.CONTEXT.getResources().getString(res) : "";
    }

    /**
     * PEDESTRIAN uses the "_pieton" suffix here, unlike "_pedestrian" in the door class, and
     * PARTIAL has no case, so it loads the bare default name.
     */
    public static Bitmap getImageForPortalStates(Device device, EPOSDevicesStates.PortalStates state) {
        String imageName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        switch (state) {
            case OPEN:
                imageName += "_0";
                break;
            case PEDESTRIAN:
                imageName += "_pieton";
                break;
            case CLOSE:
                imageName += "_100";
                break;
            case UNKNOWN:
                imageName += "_unknown";
                break;
            default:
                break;// Nothing to do
        }
        return DeviceImageHelper.getBitmapForResourceName(imageName);
    }
}
