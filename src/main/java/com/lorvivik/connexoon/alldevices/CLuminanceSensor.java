/*
 * Adapts a luminance sensor for display and history graphs. Its current lux value picks one of
 * five image levels, and a dead sensor gets a separate faded image. It offers no control view or
 * action, and update does nothing. For graphs it supplies a LuminanceSensorDelegate, the state
 * name "core:LuminanceState", a lux unit and a title. It starts history loading through
 * SensorHistoryValuesManager and passes each history value through unchanged.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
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
import com.lorvivik.connexoon.device.interfaces.IHistoryValue;
import com.lorvivik.connexoon.graph.TGraphRequest;
import com.lorvivik.connexoon.graph.delegate.GraphDelegate;
import com.lorvivik.connexoon.graph.delegate.LuminanceSensorDelegate;
import com.lorvivik.drarefen.enums.SteerType;

import org.json.JSONObject;

public class CLuminanceSensor extends LuminanceSensor implements CDevice, IHistoryValue, CIfThenSeekBarDevice
{
    public static final String TAG = CLuminanceSensor.class.getName();

    public CLuminanceSensor(JSONObject json)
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
        // The action is ignored: a sensor has nothing to steer, so the image always reflects the
        // live reading and the dead flag.
        return getImageForLuminanceSensor(this, currentLuminance(), isSensorDead());
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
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
        return LORVIVIK_ORANGE;
    }

    @Override
    public GraphDelegate getGraphDelegate()
    {
        return new LuminanceSensorDelegate();
    }

    /**
     * A dead sensor returns at once with the "_disabled" image from getOpaqueImage, without
     * looking at the value. Otherwise the lux value is bucketed by upper bounds.
     */
    public static Bitmap getImageForLuminanceSensor(Device device, int luminanceValue, boolean isDead)
    {
        // Get the base name of the resource
        String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(device);

        // If the sensor is dead
        if (isDead)
        {
            resourceName += "_disabled";
            return DeviceImageHelper.getOpaqueImage(resourceName);
        }

        // State
        if (luminanceValue <= 100)
            resourceName += "_0";

        else if (luminanceValue <= 1000)
            resourceName += "_25";

        else if (luminanceValue <= 10000)
            resourceName += "_50";

        else if (luminanceValue <= 50000)
            resourceName += "_75";

        else
            resourceName += "_100";

        // Return the bitmap
        return DeviceImageHelper.getBitmapForResourceName(resourceName);
    }

    @Override
    public float getCurrentMeasure()
    {
        // The integer luminance widens to float for the graph and if-then interfaces.
        return currentLuminance();
    }

    @Override
    public String getUnit()
    {
        return "lux";
    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        return null;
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

    @Override
    public int getWarningTextId()
    {
        return -1;
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType)
    {

        return true;
    }

    @Override
    public DeviceStateHistoryValue getModulatedValue(DeviceStateHistoryValue value, TGraphRequest request)
    {
        // Luminance needs no adjustment, so each history value is returned unchanged whatever the
        // request.
        return value;
    }

    @Override
    public void update(DeviceView deviceView)
    {

    }

    @Override
    public String getTitle()
    {
        // The lux value is appended straight after the number with no space, so a reading of 350
        // ends in "350lux".
        return Connexoon.CONTEXT.getString(R.string.connexoon_currentluminance) + " " + this.currentLuminance() + "lux";
    }

    @Override
    public String getStateName()
    {
        // This state name must match the one passed in requestStackedHistoryValues, so that the
        // graph and the fetch refer to the same state.
        return "core:LuminanceState";
    }

    @Override
    public String getStateNameInstant()
    {
        // Instant and stacked views read the same state.
        return getStateName();
    }

    @Override
    public int getImageDetailResourceId()
    {
        return R.drawable.button_graph_sensor_lunimance;
    }

    @Override
    public void requestStackedHistoryValues(long fromTimestamp, long toTimestamp)
    {
        // Asks the shared manager to load every luminance history value for this device between
        // the two timestamps.
        SensorHistoryValuesManager.getInstance().startGetAllHistoryValues(getDeviceUrl(), fromTimestamp, toTimestamp, "core:LuminanceState");
    }
}
