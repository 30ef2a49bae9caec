/*
 * Adapts an IO siren to the app's device interfaces. Its on/off state, taken from the device or
 * from an Action, picks one of two images and a label. It exposes no current action and update
 * ignores the view, so the siren is driven only through its IOSirenView. It is kept out of action
 * groups and calendar days.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.IOSiren;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.IOSirenView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.interfaces.ICancelOnlyDevice;

import org.json.JSONObject;

public class CIOSiren extends IOSiren implements CDevice, ICancelOnlyDevice
{
    /**
     * First of a trio of TRIGGER values; the three constants after them, without the suffix, form
     * a second trio with the same repetition count of 2.
     */
    public static final int VALUE_DURATION_TRIGGER = 120000;
    public static final int VALUE_DUTY_CYCLE_TRIGGER = 75;
    public static final int VALUE_REPETITION_TRIGGER = 2;

    public static final int VALUE_DURATION = 2000;
    public static final int VALUE_DUTY_CYCLE = 50;
    public static final int VALUE_REPETITION = 2;

    public CIOSiren(JSONObject json)
    {
        super(json);
    }

    /**
     * Bitmap
     */
    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        EPOSDevicesStates.OnOffState currentState = getCurrentSirenState();
        // A null action shows the live siren state; otherwise the state encoded in the action is
        // drawn.
        EPOSDevicesStates.OnOffState state = action == null ? currentState : getSirenStateFromAction(action);

        // Only ON gets the "on" drawable; OFF and any other state fall to the "off" drawable.
        switch (state)
        {
            case ON:
                return DeviceImageHelper.getBitmap(R.drawable.device_state_iosiren_on);
            default:
                return DeviceImageHelper.getBitmap(R.drawable.device_state_iosiren_off);
        }
    }

    /**
     * View
     */

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        return new IOSirenView(context).initializeWithAction(this, action, steerType);
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        // On recupere l'etat de la sirene dans l'action
        String label = getCommandLabel(getSirenStateFromAction(action), false);

        return DeviceHelper.getLabelForDeviceView(this, label, withUserName);
    }

    @Override
    public int getResourceColorId()
    {
        return LORVIVIK_RED;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource()
    {
        return new DSDefault();
    }

    /**
     * OFF returns the literal "BIP" whatever isDefaut is; any other state returns a resource
     * string, the beep label when isDefaut is true and the test label when it is false.
     */
    public static String getCommandLabel(EPOSDevicesStates.OnOffState sirenState, boolean isDefaut)
    {
        switch (sirenState)
        {
            case OFF:
                return "BIP";
            default:
                return Connexoon.CONTEXT.getResources().getString(isDefaut ? R.string.vendor_lorvivik_io_siren_siren_js_label_beep :
                        R.string.config_common_js_actions_test);
        }
    }

    @Override
    public Action getCurrentAction()
    {
        // Null: there is no current action to capture for the siren.
        return null;
    }

    @Override
    public void update(DeviceView deviceView)
    {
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
