/*
 * Adapts the awning valance device model for the app. It draws a state image from a closure
 * position, rebuilds the current state as a deployment command, supplies the AwningValanceView
 * control and sends the position chosen there back to the device. Position 100 gets the close
 * label and 0 the open label, and -1 marks an unknown position. The device joins calendar days and
 * action groups, and it has no warning text and no default ambiance action.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.AwningValance;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.AwningValanceView;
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

public class CAwningValance extends AwningValance implements CDevice, CAmbianceDevice
{

    public CAwningValance(JSONObject jsonObject)
    {
        super(jsonObject);
    }


    @Override
    public Bitmap createImageToShow()
    {
        // A null action makes the image show the device's current state.
        return createImageToShowForAction(null);
    }


    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        int position;
        // With no action the current closure position is used; otherwise the position is read from
        // the given action.
        if (action == null)
        {
            position = getCurrentClosurePosition();
        }
        else    position = getClosurePositionFromAction(action);

        return  getImageForPosition(this, position);
    }


    @Override
    public View  getControlViewForAction(Context context, Action action, SteerType type)
    {
        return  new AwningValanceView(context).initializeWithAction(this, action, type);
    }
    

    @Override
    public Action getCurrentAction()
    {
        // -1 means the current position is unknown, so no action is built.
        if ( getCurrentClosurePosition() == -1 )  return null;

        ArrayList<Command> commands = new ArrayList<Command>();
        // The current closure position is sent as a single deployment command addressed to this
        // device's URL.
        commands.add( DeviceCommandUtils.getCommandForDeployement(getCurrentClosurePosition()) );
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);

        return  action;
    }

    @Override
    public int getResourceColorId()
    {
        return  LORVIVIK_GREEN;
    }

    @Override
    public CDeviceDataSource    getDeviceDataSource()
    {
        return new DSDefault();
    }


    @Override
    public String  getActionName(Action action , boolean withUserName)
    {
        // The label comes from the position read from the action, then DeviceHelper adds the
        // device name when withUserName asks for it.
        String Name = getCommandLabel(getClosurePositionFromAction(action) );
        return DeviceHelper.getLabelForDeviceView(this, Name, withUserName);
    }


    @Override
    public void update(DeviceView view)
    {
        AwningValanceView awningView = (AwningValanceView)view;
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel( awningView.getPosition()));

        // The command depends on the app type. WINDOW apps set the closure position and all others
        // set deployment, each with the same position and label.
        if ( Connexoon.APP_TYPE == Connexoon.Type.WINDOW )
            applySetClosurePosition( awningView.getPosition(), label );
        else
            applySetDeployment( awningView.getPosition(), label );
    }


    @Override
    public boolean isInCalendarDay()
    {
        return true;
    }


    @Override
    public boolean  isInActionGroup()
    {
        return true;
    }


    @Override
    public int getWarningTextId()
    {
        return -1;
    }


    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType type)
    {
        return true;
    }


    private static  String getCommandLabel(int position)
    {
        String CurrentState = "";
        // 100 gives the close label and 0 the open label. Any other value fills ${pos} in the
        // set-at text, so 40 replaces ${pos} with "40".
        if ( position == 100 )  CurrentState = Connexoon.CONTEXT.getResources().getString( R.string.vendor_common_common_js_commands_motor_close );
        else
        if ( position == 0 )    CurrentState = Connexoon.CONTEXT.getResources().getString( R.string.vendor_common_common_js_commands_motor_open );
        else
        {
            CurrentState = Connexoon.CONTEXT.getResources().getString( R.string.vendor_common_common_js_commands_motor_setat ).replace("${pos}", position+"");
        }
        return CurrentState;
    }


    public static Bitmap getImageForPosition(Device device, int position)
    {
        // An unknown position of -1 falls back to 50 so a state image is still found. The resource
        // name is the device's default name, an underscore and the value DeviceStateUtils derives
        // from the position.
        if ( position == -1 )  position = 50;
        return  DeviceImageHelper.getBitmapForResourceName(  DeviceImageHelper.getDeviceDefaultResourceName(device)+ "_" + DeviceStateUtils.getValueForDeviceStateValue(position));
    }


    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean exterior)
    {
        return null;
    }
}
