/*
 * Wraps the library's positionable garage door for the app, deriving its image, labels, control
 * view and replayable action from a 0–100 closure position. That position comes either from the
 * live device or from a given Action, so the image and the action name share one code path. The
 * static helpers take the device or position as parameters. update reads the position chosen in
 * the PositionableGarageDoorView and stores it with a label built from the same position. The
 * calendar, action-group and steer-type checks all return true, and there is no default ambiance
 * action.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableGarageDoor;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableGarageDoorView;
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

public class CPositionableGarageDoor extends PositionableGarageDoor implements CDevice, CAmbianceDevice {

    public CPositionableGarageDoor(JSONObject data) {
        super(data);
    }

    @Override
    public Bitmap createImageToShow() {
        // Passing null makes createImageToShowForAction fall back to the current closure position,
        // so both image methods end in getImageForPosition.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        int closure;
        // A null action shows the live position; otherwise the position read from the action is
        // drawn, for example when previewing a scenario step.
        closure = action == null ? getCurrentClosurePosition() : getClosurePositionFromAction(action);
        return getImageForPosition(this, closure);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        PositionableGarageDoorView view = new PositionableGarageDoorView(context);
        // The view is built by its constructor, and the caller receives whatever
        // initializeWithAction returns for this device, action and steer type.
        return view.initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction() {
        List<Command> commands = new ArrayList<>();
        // Builds exactly one command from the current closure position, so the returned action is
        // never null, unlike the two state-based classes below.
        commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(getCurrentClosurePosition()));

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
        // The label comes from getCommandLabel for the action's position, and is then passed
        // through DeviceHelper together with the withUserName flag.
        String label = getCommandLabel(getClosurePositionFromAction(action));
        return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // The cast assumes the view was produced by getControlViewForAction; any other DeviceView
        // type throws ClassCastException.
        PositionableGarageDoorView reorderedView = (PositionableGarageDoorView) view;
        String label = getCommandLabel(reorderedView.getPosition());
        label = DeviceHelper.getLabelForDeviceView(this, label);
        // The same position feeds both the label and setClosurePosition, so the stored label
        // always describes the position being set.
        setClosurePosition(reorderedView.getPosition(), label, true);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean onDevice) {
        return null;
    }

    /**
     * Maps 100 to the close text and 0 to the open text; any other value fills ${pos} in the
     * set-at template, e.g. 35 gives that template with "35". Strings are read through the static
     * Connexoon.CONTEXT, which must already be set.
     */
    public static String getCommandLabel(int position) {
        if (position == 100) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        } else if (position == 0) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
        } else {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + position);
        }
    }

    public static Bitmap getImageForPosition(Device device, int deployPosition) {
        // an unknown position (-1) is shown as half closed
        deployPosition = deployPosition == -1 ? 50 : deployPosition;
        // The name is the device's default resource name, an underscore, then DeviceStateUtils'
        // value for the position; because -1 was first replaced by 50, an unknown position loads
        // the same image as 50.
        String imageName = DeviceImageHelper.getDeviceDefaultResourceName(device) + "_" + DeviceStateUtils.getValueForDeviceStateValue(deployPosition);
        return DeviceImageHelper.getBitmapForResourceName(imageName);
    }
}
