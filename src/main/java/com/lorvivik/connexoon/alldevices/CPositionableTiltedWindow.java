/*
 * Wraps a library tilted window so the app can draw, label, edit and capture it as an action
 * through one closure percentage. Images and names read the closure either from the live state or
 * from an action, and map it through the static helpers. The control view reports a percentage
 * that runs the opposite way to the device's closure, so update converts it with 100 minus the
 * view value before labeling and setting it. The other overrides return constants.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableTiltedWindow;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableTiltedWindowView;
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

public class CPositionableTiltedWindow extends PositionableTiltedWindow implements CDevice, CAmbianceDevice
{
    public CPositionableTiltedWindow(JSONObject j)
    {
        super(j);
    }

    @Override
    public Bitmap createImageToShow()
    {
        // Passing no action makes the image follow the live closure position.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        // The action's closure, when one is given, overrides the live value; the helper then draws
        // -1 as 50.
        int position = getCurrentClosurePosition();
        if (action != null)
        {
            position = getClosurePositionFromAction(action);
        }
        return getImageForPosition(this, position);
    }

    @Override
    public View getControlViewForAction(final Context context, Action action, SteerType steerType)
    {
        // Returns a newly built view initialized with this device, the action and the steer type.
        PositionableTiltedWindowView view = new PositionableTiltedWindowView(context);
        return view.initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction()
    {
        ArrayList<Command> commands = new ArrayList<>();
        // The action holds one command built from the live closure and is addressed to this
        // device's URL.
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
        // The action's closure is used directly here, with no inversion, because it is already in
        // device terms.
        int position = getClosurePositionFromAction(action);
        String commandLabel = getCommandLabel(position);
        String label = DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
        return label;
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // Cast fails with ClassCastException if the view is not the one from
        // getControlViewForAction.
        PositionableTiltedWindowView view = (PositionableTiltedWindowView) deviceView;

        // The view percent is inverted into a closure, e.g. a view at 30 gives closure 70 and its
        // set-at label, and a view at 100 gives closure 0 and the open label.
        String commandLabel = getCommandLabel(100 - view.getPositionPercent());

        String label = DeviceHelper.getLabelForDeviceView(this, commandLabel);
        // Sets the same inverted value as the label, so label and position stay consistent.
        setClosurePosition(100 - view.getPositionPercent(), label);
    }

    /**
     * Works on closure values: 100 gives close text, 0 gives open text, and anything else, -1
     * included, replaces ${pos} in the set-at template.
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
        // -1 is drawn as 50. Other percentages go through DeviceStateUtils, and the result is
        // appended to the default resource name after "_".
        return DeviceImageHelper.getBitmapForResourceName(initialName + "_" + DeviceStateUtils.getValueForDeviceStateValue(positionPercent != -1 ? positionPercent : 50));
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean toSave)
    {
        // No default action for any ambiance.
        return null;
    }


    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        // Every action is allowed for every steer type.
        return true;
    }

    @Override
    public int getWarningTextId()
    {
        // -1 means no warning text applies.
        return -1;
    }

    @Override
    public boolean isInCalendarDay()
    {
        // Always offered in calendar days, as in action groups below.
        return true;
    }

    @Override
    public boolean isInActionGroup()
    {
        return true;
    }
}
