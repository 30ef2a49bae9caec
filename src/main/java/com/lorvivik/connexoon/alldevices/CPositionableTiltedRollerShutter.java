/*
 * Wraps a library tilted roller shutter so the app can draw it, label it, edit it through its
 * control view and capture it as an action, all in terms of one closure percentage. Drawing and
 * naming read that percentage from the device's live state or from a given action. They then go
 * through the two static helpers at the bottom, which turn a percentage into an image resource
 * name or a localized label. The control view feeds update, which labels the chosen position and
 * sets it on the device. The other overrides give fixed answers for ambiances, warnings, calendar
 * days and action groups.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableTiltedRollerShutter;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableTiltedRollerShutterView;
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

import org.json.JSONObject;

public class CPositionableTiltedRollerShutter extends PositionableTiltedRollerShutter implements CDevice, CAmbianceDevice
{

    public CPositionableTiltedRollerShutter(JSONObject j)
    {
        super(j);
    }

    /**
     * Draws the present state by passing no action, which makes the next method fall back to the
     * current closure position.
     */
    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        int position = getCurrentClosurePosition();
        // A given action takes precedence, so the image shows the position the action would set
        // rather than the live one.
        if (action != null)
        {
            position = getClosurePositionFromAction(action);
        }
        return getImageForPosition(this, position);
    }

    @Override
    public View getControlViewForAction(final Context context, Action action, SteerType steerType)
    {
        // A fresh view is built on each call; initializeWithAction fills it from this device, the
        // action and the steer type, and returns the view to show.
        PositionableTiltedRollerShutterView view = new PositionableTiltedRollerShutterView(context);
        return view.initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction()
    {
        ArrayList<Command> commands = new ArrayList<>();
        // Snapshots the current closure as a single-command action for this device; an unknown
        // position (-1) gives no action.
        if (getCurrentClosurePosition() == -1) return null;
        commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(getCurrentClosurePosition()));
        Action action = new Action(this.getDeviceUrl());
        action.setCommands(commands);
        return action;
    }


    @Override
    public int getResourceColorId()
    {
        return LORVIVIK_ORANGE;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        // The label follows the action's closure, e.g. an action at 100 reads as the close text.
        int position = getClosurePositionFromAction(action);
        String commandLabel = getCommandLabel(position);
        String label = DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
        return label;
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // The cast expects the view made by getControlViewForAction; any other DeviceView type
        // throws ClassCastException.
        PositionableTiltedRollerShutterView view = (PositionableTiltedRollerShutterView) deviceView;
        String commandLabel = getCommandLabel(view.getPosition());

        String label = DeviceHelper.getLabelForDeviceView(this, commandLabel);
        // The label and the position come from the same view value, so the stored label always
        // describes the position being set.
        setClosurePosition(view.getPosition(), label);
    }

    /**
     * Exactly 100 gives the close text and exactly 0 the open text. Every other value, -1
     * included, fills the ${pos} placeholder of the set-at template, e.g. 40 puts "40" into it.
     */
    public static String getCommandLabel(int position)
    {
        if (position == 100)
        {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        }
        else if (position == 0)
        {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
        }
        else
        {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", position + "");
        }
    }

    public static Bitmap getImageForPosition(Device device, int positionPercent)
    {
        String initialName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        // -1 marks an unknown position and is drawn as 50. The percentage goes through
        // DeviceStateUtils, and the result is appended after an underscore to the device's default
        // resource name to pick the bitmap.
        int closureValue = DeviceStateUtils.getValueForDeviceStateValue(positionPercent != -1 ? positionPercent : 50);
        return DeviceImageHelper.getBitmapForResourceName(initialName + "_" + closureValue);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean toSave)
    {
        // No default action is offered for any ambiance type.
        return null;
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        // Every action counts as available for every steer type.
        return true;
    }

    @Override
    public int getWarningTextId()
    {
        // -1 means the device has no warning text.
        return -1;
    }

    @Override
    public boolean isInCalendarDay()
    {
        // Always included in calendar days, and likewise in action groups below.
        return true;
    }

    @Override
    public boolean isInActionGroup()
    {
        return true;
    }
}
