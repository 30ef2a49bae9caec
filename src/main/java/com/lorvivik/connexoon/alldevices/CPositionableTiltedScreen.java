/*
 * Wraps a library tilted screen so the app can draw, label, edit and capture it as an action
 * through a single closure percentage. Image and label code takes that percentage either from the
 * live state or from an action, and hands it to the static helpers that build a resource name or a
 * localized text. The control view drives update, which writes the chosen position back with a
 * matching label. The remaining overrides answer ambiance, warning, calendar and action-group
 * questions with constants.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableTiltedScreen;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableTiltedScreenView;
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

public class CPositionableTiltedScreen extends PositionableTiltedScreen implements CDevice, CAmbianceDevice
{


    public CPositionableTiltedScreen(JSONObject j)
    {
        super(j);
    }

    @Override
    public Bitmap createImageToShow()
    {
        // With no action, the image reflects the current closure position.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        // The live closure is the default; an action's closure replaces it when one is passed.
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
        // Each call builds a new control view, initialized from this device, the action and the
        // steer type.
        PositionableTiltedScreenView view = new PositionableTiltedScreenView(context);
        return view.initializeWithAction(this, action, steerType);
    }

    @Override
    public Action getCurrentAction()
    {
        ArrayList<Command> commands = new ArrayList<>();
        // Wraps the current closure in a one-command action addressed to this device's URL;
        // DeviceCommandUtils chooses the command from the percentage as read.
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
        // The name is derived only from the action's closure percentage, then decorated by
        // DeviceHelper, with or without the user name.
        int position = getClosurePositionFromAction(action);
        String commandLabel = getCommandLabel(position);
        String label = DeviceHelper.getLabelForDeviceView(this, commandLabel, withUserName);
        return label;
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // Assumes the view came from getControlViewForAction; another DeviceView type fails the
        // cast with ClassCastException.
        PositionableTiltedScreenView view = (PositionableTiltedScreenView) deviceView;

        String commandLabel = getCommandLabel(view.getPosition());

        String label = DeviceHelper.getLabelForDeviceView(this, commandLabel);
        // The same view percentage is used for the label and for the position, so the two always
        // agree.
        setClosurePosition(view.getPosition(), label);
    }

    /**
     * 100 maps to the close text and 0 to the open text. Any other value, -1 included, is written
     * into the set-at template in place of ${pos}, e.g. 65 gives the template with "65".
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
        // An unknown position (-1) is drawn as 50. Otherwise the percentage is passed through
        // DeviceStateUtils, and the result is joined to the default resource name with "_".
        return DeviceImageHelper.getBitmapForResourceName(initialName + "_" + DeviceStateUtils.getValueForDeviceStateValue(positionPercent != -1 ? positionPercent : 50));
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean toSave)
    {
        // No ambiance type gets a default action.
        return null;
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        // Accepts every action for every steer type.
        return true;
    }

    @Override
    public int getWarningTextId()
    {
        // -1 signals that there is no warning text.
        return -1;
    }

    @Override
    public boolean isInCalendarDay()
    {
        // Always available in calendar days, as it is in action groups below.
        return true;
    }

    @Override
    public boolean isInActionGroup()
    {
        return true;
    }
}
