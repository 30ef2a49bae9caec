/*
 * Adapts a Hue bridge to the app's device interface for display only. It draws a fixed image with
 * a yellow colour. Each control, action and label hook returns null, false or 0, and update does
 * nothing, so the bridge is never offered for steering, action groups or calendar days.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.overkiz.HueBridge;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.drarefen.enums.SteerType;

import org.json.JSONObject;

public class CHueBridge extends HueBridge implements CDevice
{
    public CHueBridge(JSONObject json)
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

        // The action is ignored: the bridge has one image, the default resource with no state
        // suffix.
        return DeviceImageHelper.getBitmapForResourceName(DeviceImageHelper.getDeviceDefaultResourceName(this));
    }

    @Override
    public int getResourceColorId()
    {
        return R.color.lorvivik_device_yellow;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        // Null means no label can be built for a bridge action; callers must handle it.
        return null;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        // No control view exists, so steering screens get null here.
        return null;
    }

    @Override
    public Action getCurrentAction()
    {
        return null;
    }

    @Override
    public void update(DeviceView deviceView)
    {

    }

    @Override
    public int getWarningTextId()
    {
        // Returns 0 here, where several other devices return -1.
        return 0;
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {
        return false;
    }

    @Override
    public boolean isInActionGroup()
    {
        return false;
    }

    @Override
    public boolean isInCalendarDay()
    {
        return false;
    }
}
