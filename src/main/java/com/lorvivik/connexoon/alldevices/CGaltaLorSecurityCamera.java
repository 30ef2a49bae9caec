/*
 * Presents the security camera as a device that can only be displayed: it shows one fixed image
 * and takes part in no actions. It has no action name and no current action, and it is hidden for
 * every steer type. Its control view is an EmptyDeviceView, and update copies nothing back from
 * it. It is kept out of calendar days and action groups, so scheduling screens never offer it.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.overkiz.GaltaLorSecurityCamera;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.EmptyDeviceView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.drarefen.enums.SteerType;

import org.json.JSONObject;

public class CGaltaLorSecurityCamera extends GaltaLorSecurityCamera implements CDevice
{
    public CGaltaLorSecurityCamera(JSONObject json)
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
        // The action is ignored, so the live state and any action show the same drawable.
        return DeviceImageHelper.getBitmapForResourceId(R.drawable.device_state_myfoxsecuritycamera);
    }

    @Override
    public int getResourceColorId()
    {
        return CDevice.LORVIVIK_RED;
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        // Returns null rather than a label, because the camera never produces an action to name.
        return null;
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        // Returns false for every steer type, so no list or picker that uses this check shows the
        // camera.
        return false;
    }

    @Override
    public Action getCurrentAction()
    {
        // There is no current state to express as a command, so callers always get null here.
        return null;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        // An empty view is used because the camera has nothing to set, though callers still get a
        // view built for this device and action.
        return new EmptyDeviceView(context).initializeWithAction(this, action, steerType);
    }

    /**
     * Left empty because the empty view holds no selection to copy onto the device.
     */
    @Override
    public void update(DeviceView deviceView)
    {

    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        return new DSDefault();
    }

    @Override
    public boolean isInCalendarDay()
    {
        // Both membership flags are false, so the camera cannot be scheduled or grouped.
        return false;
    }

    @Override
    public boolean isInActionGroup()
    {
        return false;
    }

    @Override
    public int getWarningTextId()
    {
        return -1;
    }
}
