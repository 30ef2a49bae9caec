/*
 * Adapts the contact sensor model as a read-only device that reports an open or closed contact and
 * offers no control. Its image, title and labels come from the current contact state or the one
 * carried by an action. The control view, current action and action name are null, update does
 * nothing, and the sensor is kept out of calendar days and action groups. For the state-based
 * interfaces it names core:ContactState as its state and turns history values into localized open
 * or closed text.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.CIfThenSeekBarDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.device.interfaces.ISensorWithStates;
import com.lorvivik.drarefen.enums.SteerType;

import org.json.JSONObject;

public class CContactSensor extends ContactSensor implements CDevice, ISensorWithStates, CIfThenSeekBarDevice
{

    public CContactSensor(JSONObject jsonObject)
    {
        super(jsonObject);
    }


    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }


    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        EPOSDevicesStates.ContactStates state;
        if (action == null)
            state = getCurrentContactState();
        else    state = getContactStateFromAction(action);

        // Whether the sensor is dead also decides the image.
        return  getImageForContactState(this, state, isSensorDead());
    }

    @Override
    public View  getControlViewForAction(Context context, Action action, SteerType type)
    {
        return null;
    }
    

    @Override
    public Action getCurrentAction()
    {
        return null;
    }

    @Override
    public int getResourceColorId()
    {
        return  LORVIVIK_BLUE_CONTACT;
    }

    @Override
    public CDeviceDataSource    getDeviceDataSource()
    {
        return new DSDefault();
    }


    @Override
    public String  getActionName(Action action , boolean withUserName)
    {
        return null;
    }


    @Override
    public void update(DeviceView view)
    {
    }
   
       
    @Override
    public String getCurrentState()
    {
        // The enum constant's toString is reported as the current state.
        return getCurrentContactState().toString();
    }


    @Override
    public String getStateName()
    {
        // Fixed state key that this sensor reports through ISensorWithStates.
        return "core:ContactState";
    }


    @Override
    public boolean isInCalendarDay()
    {
        return false;
    }


    @Override
    public boolean  isInActionGroup()
    {
        return false;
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


    @Override
    public String getStringLocale(DeviceStateHistoryValue Value)
    {
        // Only a value equal to closed, ignoring case, is shown as closed. Every other value,
        // including unexpected ones, is shown as open.
        if ( Value.getStringValue().equalsIgnoreCase("closed") )
            return Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed);

        return Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open);
    }


    @Override
    public String   getTitle()
    {
        // The title is the current-status text, a space and the label from
        // getLabelForCurrentState.
        return Connexoon.CONTEXT.getString(R.string.connexoon_currentstatus)+" "+getLabelForCurrentState();
    }

     
    @Override
    public String getLabelForCurrentState()
    {
        // "-" remains for any state other than CONTACT and NO_CONTACT.
        String ret = "-";
        switch( getCurrentContactState() )
        {
            case CONTACT:
                ret = Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_closed);
                break;
            case NO_CONTACT:
                ret = Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_contact_states_open);
                break;
            default:
                break;
        }
        return ret;
    }


     public static Bitmap getImageForContactState( Sensor  device , EPOSDevicesStates.ContactStates Contactstate, boolean isDead)
    {
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);
        Bitmap res;

        // A dead sensor shows the opaque _disabled image whatever its contact state; this check
        // reads device.isSensorDead().
        if ( device.isSensorDead() == true )
        {
            res = DeviceImageHelper.getOpaqueImage(resourceName+"_disabled");
        }
        else
        {
            // CONTACT maps to the _100 image and every other state to _0.
            if ( Contactstate == EPOSDevicesStates.ContactStates.CONTACT )
                res = DeviceImageHelper.getBitmapForResourceName(resourceName + "_100");
            else
                res = DeviceImageHelper.getBitmapForResourceName(resourceName + "_0");
        }
        return res;
    }
}
