/*
 * Wraps the library horizontal awning, deriving its image, labels, control view and replayable
 * action from a 0–100 deployment position. It follows the same flow as the closure-position garage
 * door: the position comes from the live device or from an action, and it drives both
 * getImageForPosition and getCommandLabel. update reads the percentage set in the
 * PositionableHorizontalAwningView and stores it with setDeploymentPosition. Unlike the garage and
 * gate classes, it reports green, uses DSDefault and returns -1 for the warning text.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableHorizontalAwning;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableHorizontalAwningView;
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

public class CPositionableHorizontalAwning extends PositionableHorizontalAwning implements CDevice, CAmbianceDevice {

    public CPositionableHorizontalAwning(JSONObject data) {
        super(data);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        int closure;
        // A null action shows the live deployment position; otherwise the position read from the
        // action is drawn.
        closure = action == null ? getCurrentDeploymentPosition() : getDeploymentPositionFromAction(action);
        return getImageForPosition(this, closure);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        PositionableHorizontalAwningView view = new PositionableHorizontalAwningView(context);
        // The caller receives whatever initializeWithAction returns for this device, action and
        // steer type.
        return view.initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction() {
        List<Command> commands = new ArrayList<>();
        // Exactly one deployment command is built from the current position, so the action is
        // never null.
        commands.add(DeviceCommandUtils.getCommandForDeployement(getCurrentDeploymentPosition()));

        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_GREEN;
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
        // Returns -1 in place of a string resource id, where the garage and gate classes return
        // their shared warning message id.
        return -1;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        // A new DSDefault is returned on each call, not the DSGarageGate used by the gate-type
        // devices.
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        String label = getCommandLabel(getDeploymentPositionFromAction(action));
        return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // The cast assumes the view was built by getControlViewForAction; another DeviceView type
        // throws ClassCastException.
        PositionableHorizontalAwningView reorderedView = (PositionableHorizontalAwningView) view;
        String label = getCommandLabel(reorderedView.getPositionPercent());
        label = DeviceHelper.getLabelForDeviceView(this, label);
        // The same percentage feeds both label and position; setDeploymentPosition takes no third
        // flag, unlike setClosurePosition.
        setDeploymentPosition(reorderedView.getPositionPercent(), label);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean onDevice) {
        return null;
    }

    /**
     * Here 100 maps to the deploy text and 0 to the undeploy text, the reverse sense of the garage
     * door, where 100 is close. Other values fill ${pos}, e.g. 40 gives the set-at template with
     * "40". The static Connexoon.CONTEXT must already be set.
     */
    public static String getCommandLabel(int position) {
        if (position == 100) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_deploy);
        } else if (position == 0) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_undeploy);
        } else {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + position);
        }
    }

    public static Bitmap getImageForPosition(Device device, int deployPosition) {
        // an unknown position (-1) is shown as half deployed
        deployPosition = deployPosition == -1 ? 50 : deployPosition;
        // Built like the garage door image: default resource name, an underscore, then
        // DeviceStateUtils' value for the position, with -1 already turned into 50.
        String imageName = DeviceImageHelper.getDeviceDefaultResourceName(device) + "_" + DeviceStateUtils.getValueForDeviceStateValue(deployPosition);
        return DeviceImageHelper.getBitmapForResourceName(imageName);
    }
}
