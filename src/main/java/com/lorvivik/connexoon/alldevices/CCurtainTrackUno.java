/*
 * Adapts the single curtain track model. State images, labels and actions work on a closure
 * position, and CurtainTrackView edits it. With no action the image is a fixed curtain drawable
 * rather than one built from the device state. getCurrentAction rebuilds an action from the target
 * closure state clamped to 0 to 100, and update always sends the view's position with
 * applySetClosurePosition.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.CurtainTrackUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.CurtainTrackView;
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

public class CCurtainTrackUno extends CurtainTrackUno implements CDevice, CAmbianceDevice
{

    public CCurtainTrackUno(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    // CDevice implementation
    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        // A null action always gives the same generic curtain image, whatever the device's current
        // state.
        if ( action == null )
            return DeviceImageHelper.getBitmap(R.drawable.device_state_updowncurtain );
        else
        {
            // With an action, the image follows the closure position that action carries.
            int position = getClosurePositionFromAction(action);
            return getImageForPosition(this, position);
        }
    }


    public static Bitmap getImageForPosition(Device device, int position)
    {
        // An unknown position of -1 falls back to 50 so a state image is still found. The name is
        // built the same way as for the awning valance.
        if ( position == -1 )  position = 50;
        return  DeviceImageHelper.getBitmapForResourceName(  DeviceImageHelper.getDeviceDefaultResourceName(device)+ "_" + DeviceStateUtils.getValueForDeviceStateValue(position) );
    }


    @Override
    public View  getControlViewForAction(Context context, Action action, SteerType type)
    {
        return  new CurtainTrackView(context).initializeWithAction(this, action, type);
    }

    @Override
    public int getResourceColorId()
    {
        return  LORVIVIK_ORANGE;
    }


    @Override
    public Action getCurrentAction()
    {
        // -1 means no target is known, so no action is built.
        if ( getTargetClosureState() == -1 )  return null;

        ArrayList<Command> commands = new ArrayList<Command>();
        int currentClosure = getTargetClosureState();
        // The clamp keeps the value within 0 to 100: 120 becomes 100, and -5, which passes the -1
        // check, becomes 0.
        if ( currentClosure < 0 )   currentClosure = 0;
        else if ( currentClosure > 100 )   currentClosure = 100;

        // The clamped closure is turned into the single command addressed to this device's URL.
        commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(currentClosure));
        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);

        return  action;
    }

    @Override
    public CDeviceDataSource    getDeviceDataSource()
    {
        return new DSDefault();
    }


    @Override
    public String  getActionName(Action action , boolean withUserName)
    {
        String Name = getCommandLabel(getClosurePositionFromAction(action) );
        return DeviceHelper.getLabelForDeviceView(this, Name, withUserName);
    }


    @Override
    public void update(DeviceView view)
    {
        CurtainTrackView curtainView = (CurtainTrackView)view;
        // The label and the closure command both use the position currently set in the view.
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel( curtainView.getPosition()));

        applySetClosurePosition(curtainView.getPosition(), label);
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


    /**
     * Public and static, so the label can be built without an instance. 100 gives close and 0
     * gives open, and any other value fills ${pos}, so 25 replaces it with "25".
     */
    public static  String getCommandLabel(int position)
    {
        String CurrentState = "";
        if ( position == 100 )  CurrentState = Connexoon.CONTEXT.getResources().getString( R.string.vendor_common_common_js_commands_motor_close );
        else
            if ( position == 0 )    CurrentState = Connexoon.CONTEXT.getResources().getString( R.string.vendor_common_common_js_commands_motor_open );
            else
            {
                CurrentState = Connexoon.CONTEXT.getResources().getString( R.string.vendor_common_common_js_commands_motor_setat ).replace("${pos}", position+"");
            }
        return CurrentState;
    }


    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean exterior)
    {
        return null;
    }
}
