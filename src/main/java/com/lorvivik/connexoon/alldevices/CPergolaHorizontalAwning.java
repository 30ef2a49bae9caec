/*
 * Adapts the horizontal awning of a pergola to the app's device screens. It maps a deployment
 * position in percent to an image, a localized label and an Action holding one deployment command.
 * The position is the current deployment when no action is given, and otherwise the position read
 * from the Action. A position of -1 means there is no known position: getCurrentAction returns
 * null, and the image code draws it as 50. The static helpers getCommandLabel and
 * getImageForPosition are public and need no instance state beyond the device passed in.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PergolaHorizontalAwning;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PergolaHorizontalAwningView;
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

public class CPergolaHorizontalAwning extends PergolaHorizontalAwning implements CDevice, CAmbianceDevice
{
    public CPergolaHorizontalAwning(JSONObject json)
    {
        super(json);
    }

    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        if (action == null)
        {
            // A null action shows the device's own current deployment rather than a requested one.
            return getImageForPosition(this, getCurrentDeployement());
        }
        else
        {
            return getImageForPosition(this, getDeployementPositionFromAction(action));
        }
    }

    @Override
    public int getResourceColorId()
    {
        return CDevice.LORVIVIK_GREEN;
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        // The label is built from the action's requested deployment, for example 100 gives the
        // close text.
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getDeployementPositionFromAction(action)), withUserName);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        return true;
    }

    @Override
    public Action getCurrentAction()
    {
        // -1 means no known deployment, so no action can be rebuilt from it.
        if (getCurrentDeployement() == -1)
        {
            return null;
        }
        ArrayList<Command> commands = new ArrayList<>();
        // The single command reproduces the current deployment, so replaying this action restores
        // the present position.
        commands.add(DeviceCommandUtils.getCommandForDeployement(getCurrentDeployement()));
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        return new PergolaHorizontalAwningView(context).initializeWithAction(this, action, steerType);
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // The cast requires a PergolaHorizontalAwningView; any other DeviceView throws
        // ClassCastException.
        PergolaHorizontalAwningView pergolaView = (PergolaHorizontalAwningView) deviceView;
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(pergolaView.getPositionPercent()));
        // The same view position feeds both the label and the stored deployment, so they always
        // match.
        setDeployement(pergolaView.getPositionPercent(), label, false);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean addAsRef)
    {
        return null;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        return new DSDefault();
    }

    /**
     * Only exactly 100 and 0 get the fixed close and open texts. Any other value fills ${pos} in
     * the set-at text, for example 40 becomes that text with "40" in place of ${pos}.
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

    public static Bitmap getImageForPosition(Device device, int position)
    {
        // Builds a resource name as the device's default resource name, an underscore, and the
        // state value for the position. Before conversion -1 is replaced by 50, so an unknown
        // position still resolves to a mid-range image name.
        return DeviceImageHelper.getBitmapForResourceName(DeviceImageHelper.getDeviceDefaultResourceName(device) + "_" + DeviceStateUtils.getValueForDeviceStateValue(position == -1 ? 50 : position));
    }

    @Override
    public boolean isInCalendarDay()
    {
        // Allowed in both calendar days and action groups; isActionPresentForSteerType also
        // returns true for every steer type.
        return true;
    }

    @Override
    public boolean isInActionGroup()
    {
        return true;
    }

    @Override
    public int getWarningTextId()
    {
        return -1;
    }
}
