/*
 * Adapts the side screen of a pergola to the app's device screens. It maps a closure position to
 * an image, a localized label and an Action built by
 * DeviceCommandUtils.getCommandForClosureOrOpenClose. The position is the current closure when no
 * action is given, and otherwise the position read from the Action. A value of -1 means there is
 * no known position: getCurrentAction returns null, and the image code draws it as 50. The control
 * view's position flows back through update into setClosurePosition together with a label produced
 * by the private getCommandLabel.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PergolaSideScreen;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PergolaSideScreenView;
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

public class CPergolaSideScreen extends PergolaSideScreen implements CDevice, CAmbianceDevice
{
    public CPergolaSideScreen(JSONObject json)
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
            // A null action shows the live closure position, so the image follows the device's
            // current state.
            return getImageForPosition(this, getCurrentClosurePosition());
        }
        else
        {
            return getImageForPosition(this, getClosurePositionFromAction(action));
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
        // The action's closure position picks the label, for example 0 gives the open text.
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getClosurePositionFromAction(action)), withUserName);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        return true;
    }

    @Override
    public Action getCurrentAction()
    {
        // -1 means the closure position is unknown, so there is nothing to rebuild.
        if (getCurrentClosurePosition() == -1)
        {
            return null;
        }
        ArrayList<Command> commands = new ArrayList<>();
        // The current closure is turned into one command by the closure-or-open/close helper.
        commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(getCurrentClosurePosition()));
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        return new PergolaSideScreenView(context).initializeWithAction(this, action, steerType);
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // The cast requires a PergolaSideScreenView, and any other DeviceView throws
        // ClassCastException. The view's position is read for both the label and the stored
        // closure.
        PergolaSideScreenView pergolaView = (PergolaSideScreenView) deviceView;
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(pergolaView.getPosition()));
        setClosurePosition(pergolaView.getPosition(), label);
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
     * Here 100 is close and 0 is open, and other values fill ${pos}, for example 25 gives the
     * set-at text with "25".
     */
    private static String getCommandLabel(int position)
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

    public static Bitmap getImageForPosition(Device _device, int _position)
    {
        // Before conversion -1 is replaced by 50, and the result is appended after an underscore
        // to the device's default resource name to pick the image by name.
        return DeviceImageHelper.getBitmapForResourceName(DeviceImageHelper.getDeviceDefaultResourceName(_device) + "_" + DeviceStateUtils.getValueForDeviceStateValue(_position == -1 ? 50 : _position));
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
