/*
 * Adapts an exterior heating dimmer to the app: it picks its icon by level, builds its control
 * view, rebuilds its current level as a one-command Action and makes labels. In labels the level
 * scale is inverted, with 0 shown as on, 100 as off, and other levels shown as 100 minus the
 * level. The icon and the label both read the level either from the live state or from a given
 * action. update takes the level from a DimmerExteriorHeatingView view and applies it with
 * applySetLevel.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.DimmerExteriorHeating;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.DimmerExteriorHeatingView;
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

/**
 * Model for dimmer exterior heating
 */
public class CDimmerExteriorHeating extends DimmerExteriorHeating implements CDevice, CAmbianceDevice {
    public CDimmerExteriorHeating(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // The level comes from the live state when the action is null, or from the action
        // otherwise; it is mapped to a resource identifier and then loaded.
        return DeviceImageHelper.getBitmap(getImageForPosition(this, action == null ? getCurrentLevel() : getLevelFromAction(action)));
    }

    private static int getImageForPosition(Device device, int level) {
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        // A level of -1 is drawn as 50 before it is bucketed.
        int deviceStateValue = DeviceStateUtils.getValueForDeviceStateValue(level == -1 ? 50 : level);
        // Bucket 100 uses the "_off" resource, and any other bucket uses its number, so bucket 40
        // gives the default name plus "_40".
        if (deviceStateValue == 100) {
            resourceName += "_off";
            return DeviceImageHelper.getIdentifierForResourceName(resourceName);
        } else {
            resourceName += "_" + deviceStateValue;
        }
        return DeviceImageHelper.getIdentifierForResourceName(resourceName);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        DimmerExteriorHeatingView view = new DimmerExteriorHeatingView(context);
        // The action may be null, and whatever initializeWithAction returns becomes the control
        // view.
        return view.initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction() {
        // A level of -1 produces no action at all instead of a level command.
        if (getCurrentLevel() == -1) {
            return null;
        }
        List<Command> commands = new ArrayList<>(1);
        // The single command replays the current level unchanged.
        commands.add(DeviceCommandUtils.getCommandForLevel(getCurrentLevel()));
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public int getResourceColorId() {
        return CDevice.LORVIVIK_GREEN;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getLevelFromAction(action)), withUserName);
    }

    @Override
    public void update(DeviceView deviceView) {
        // The cast throws ClassCastException if the view is not a DimmerExteriorHeatingView.
        DimmerExteriorHeatingView view = (DimmerExteriorHeatingView) deviceView;
        // The label is built from the same level that is then applied.
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(view.getLevel()));
        applySetLevel(view.getLevel(), label);
    }

    private static String getCommandLabel(int level) {
        // Level 100 reads as off and 0 as on; any other level shows 100 minus the level, so 30 is
        // shown as 70.
        if (level == 100) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
        } else if (level == 0) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_on);
        } else {
            String intensityToShow = "" + (100 - level);
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_onoff_setat).replace("${intensity}", intensityToShow);
        }
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean b) {
        // No default action is given for any ambiance.
        return null;
    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    /**
     * Every action and steer type is accepted, and the device is offered in action groups and
     * calendar days.
     */
    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
        return true;
    }

    @Override
    public boolean isInActionGroup() {
        return true;
    }

    @Override
    public boolean isInCalendarDay() {
        return true;
    }
}
