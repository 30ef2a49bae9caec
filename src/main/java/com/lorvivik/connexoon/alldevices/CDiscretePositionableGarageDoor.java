/*
 * Adapts a garage door driven to discrete closure positions to the app's device interfaces,
 * working from a closure percentage where 0 is labelled open, 100 close and -1 means unknown. The
 * current position, or the one read from an action, feeds the static image and label helpers.
 * Update reads the position chosen in DiscretePositionableGarageDoorView and sends it with
 * setClosurePosition.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.DiscretePositionableGarageDoor;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.DiscretePositionableGarageDoorView;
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

public class CDiscretePositionableGarageDoor extends DiscretePositionableGarageDoor implements CDevice,
        CAmbianceDevice {

    public CDiscretePositionableGarageDoor(JSONObject deviceJSON) {
        super(deviceJSON);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // A null action shows the live position; otherwise the image shows the position the action
        // targets.
        return getImageForPositionWithUnknown(this, action == null ? getCurrentClosurePosition()
                : getClosurePositionFromAction(action));
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        // All button and state setup is left to the view's initializeWithAction, unlike the gate
        // with a pedestrian position, which configures its view here.
        DiscretePositionableGarageDoorView dgView = (DiscretePositionableGarageDoorView) LayoutInflater
                .from(context).inflate(R.layout.device_discretepositiobablegaragedoor, null, false);

        return dgView.initializeWithAction(this, action, steerType);

    }

    @Override
    public Action getCurrentAction() {
        // An unknown position (-1) has no command, so no action is returned. Any other value is
        // turned into a closure or open/close command and wrapped in a one-command action for this
        // device URL.
        if (getCurrentClosurePosition() == -1) {
            return null;
        }
        ArrayList<Command> commands = new ArrayList<>();
        Command command = DeviceCommandUtils.getCommandForClosureOrOpenClose(getCurrentClosurePosition());
        commands.add(command);
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_RED;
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
        // Expects the view from getControlViewForAction. The same view position is used for both
        // the label and the command, so the two match.
        DiscretePositionableGarageDoorView rtsDeviewView = (DiscretePositionableGarageDoorView) deviceView;
        String label = getCommandLabel(rtsDeviewView.getPosition());
        label = DeviceHelper.getLabelForDeviceView(this, label);
        setClosurePosition(rtsDeviewView.getPosition(), label, true);
    }

    public static String getCommandLabel(int closurePosition) {
        String label;
        // Positions 0 and 100 get the open and close labels. Any other value fills the ${pos}
        // placeholder of the set-at template, so 40 is written into it as the text 40.
        if (closurePosition == 100) {
            label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        } else if (closurePosition == 0) {
            label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
        } else {
            label = Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat);
            label = label.replace("${pos}", "" + closurePosition);
        }
        return label;
    }

    public static Bitmap getImageForPositionWithUnknown(Device device, int position) {
        String imageName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        // -1 gives the _unknown suffix. Other positions are converted by DeviceStateUtils and then
        // appended after an underscore to the default resource name.
        if (position == -1) {
            imageName += "_unknown";
        } else {
            imageName += "_" + DeviceStateUtils.getValueForDeviceStateValue(position);
        }
        return DeviceImageHelper.getBitmapForResourceName(imageName);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean waterSensible) {
        // No default ambiance action exists for this door, whatever the ambiance type or water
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
