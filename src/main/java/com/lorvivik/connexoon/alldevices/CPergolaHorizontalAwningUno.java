/*
 * Adapts the single-motor horizontal awning of a pergola to the app's device screens. It maps a
 * deployment percentage taken from an Action to an image, a localized label and a one-command
 * Action. Without an action it shows one fixed image rather than the current state.
 * getCurrentAction rebuilds a command from the target closure state, and -1 there means no action.
 * The control view supplies a percentage that update labels and stores with setDeployement, and
 * the private getCommandLabel uses deploy and undeploy wording rather than open and close.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PergolaHorizontalAwningUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PergolaHorizontalAwningUnoView;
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

public class CPergolaHorizontalAwningUno extends PergolaHorizontalAwningUno implements CDevice, CAmbianceDevice
{

    public CPergolaHorizontalAwningUno(JSONObject json)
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
            // With no action the image is always this fixed drawable, so the current position does
            // not change what is shown.
            return DeviceImageHelper.getBitmap(R.drawable.device_state_pergolahorizontalawninguno);
        }
        else
        {
            // With an action the image does follow the requested position, through the same naming
            // scheme as getImageForPosition below.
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
        // Label from the action's requested deployment: 100 gives the deploy text and 0 the
        // undeploy text.
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getDeployementPositionFromAction(action)), withUserName);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        // Every steer type lists this device's actions.
        return true;
    }

    @Override
    public Action getCurrentAction()
    {
        // The current action comes from the target closure state rather than from a current
        // deployment; -1 yields no action.
        if (getTargetClosureState() == -1)
        {
            return null;
        }
        ArrayList<Command> commands = new ArrayList<>();
        // The target value becomes one deployment command, for example a target of 30 gives a
        // command for 30.
        commands.add(DeviceCommandUtils.getCommandForDeployement(getTargetClosureState()));
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        return new PergolaHorizontalAwningUnoView(context).initializeWithAction(this, action, steerType);
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // The cast requires a PergolaHorizontalAwningUnoView, and any other DeviceView throws
        // ClassCastException. Its percentage is then used for both the label and the stored
        // deployment.
        PergolaHorizontalAwningUnoView pergolaView = (PergolaHorizontalAwningUnoView) deviceView;
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(pergolaView.getPositionPercent()));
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
     * Private here, so other classes cannot reuse this wording. Exactly 100 reads as deploy and 0
     * as undeploy, and any other value fills ${pos}, for example 65 gives the set-at text with
     * "65".
     */
    private static String getCommandLabel(int position)
    {
        if (position == 100)
        {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_deploy);
        }
        else if (position == 0)
        {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_undeploy);
        }
        else
        {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", position + "");
        }
    }

    public static Bitmap getImageForPosition(Device device, int position)
    {
        // -1 is drawn as 50; every other value is converted as given and appended after an
        // underscore to the device's default resource name.
        return DeviceImageHelper.getBitmapForResourceName(DeviceImageHelper.getDeviceDefaultResourceName(device) + "_" + DeviceStateUtils.getValueForDeviceStateValue(position == -1 ? 50 : position));
    }

    @Override
    public boolean isInCalendarDay()
    {
        // Allowed in both calendar days and action groups.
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
