/*
 * Adapts a cyclic garage door device to the app's device interfaces, with a fixed image, a red
 * color, a warning text and a CyclicGateAndGarageView control view. Action names and cycle
 * commands use one labelling path: getCommandLabel turns a cyclic flag into the motor cycle string
 * or an empty string, and DeviceHelper.getLabelForDeviceView combines it with the device. update
 * reads the flag from the control view and calls the inherited applyCycle only when the flag is
 * set. Calendar, ambiance, steer type and action group queries answer with false or null.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.overkiz.CyclicGarageDoor;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.CyclicGateAndGarageView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.interfaces.ICancelOnlyDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CCyclicGarageDoor extends CyclicGarageDoor implements CDevice, CAmbianceDevice, ICancelOnlyDevice {

    /**
     * Adds no fields, so all device state comes from the JSON handed to the superclass.
     */
    public CCyclicGarageDoor(JSONObject content) {
        super(content);
    }

    @Override
    public Bitmap createImageToShow() {
        // Passes null because the image below does not depend on the action.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // The same drawable is returned for every action, null included, so the icon does not
        // change with the door's state.
        return DeviceImageHelper.getBitmap(R.drawable.device_state_cyclicgaragedoor);
    }

    @Override
    public boolean isInCalendarDay() {
        return false;
    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_RED;
    }

    @Override
    public int getWarningTextId() {
        return R.string.gateandgaragedoormessagekey;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType type) {
        // A new view is built on each call; its images are set before initializeWithAction, whose
        // result is the view the caller shows.
        CyclicGateAndGarageView view = new CyclicGateAndGarageView(context);
        view.setImages(R.drawable.view_rts_garage_ventilation_air, this);
        return view.initializeWithAction(this, action, type);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType type) {
        // Answers false for any action and steer type.
        return false;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        // Each call returns a new DSDefault instead of a shared instance.
        return new DSDefault();
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean calendar) {
        // No default action exists for any ambiance type, with or without the calendar flag.
        return null;
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // If isCyclicFromAction reports true for the action, the motor cycle text is used;
        // otherwise an empty string goes to getLabelForDeviceView, along with the withUserName
        // flag.
        return DeviceHelper.getLabelForDeviceView(this, CCyclicGarageDoor.getCommandLabel(isCyclicFromAction(action)), withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // The cast throws ClassCastException for any other DeviceView, so callers must pass the
        // view built by getControlViewForAction.
        CyclicGateAndGarageView cyclicGarageView = (CyclicGateAndGarageView) view;
        if (!cyclicGarageView.isCyclic()) {
            // With cycling off, no command is applied.
            return;
        }
        // isCyclic is known to be true here, so the label is always the motor cycle text; this
        // call uses the overload without withUserName.
        applyCycle(DeviceHelper.getLabelForDeviceView(this, CCyclicGarageDoor.getCommandLabel(cyclicGarageView.isCyclic())));
    }


    /**
     * Static, so a label can be built without an instance; the string is read through the app-wide
     * Connexoon.CONTEXT. Example: true gives the localized motor cycle text and false gives "".
     */
    public static String getCommandLabel(boolean cyclic) {
        if (cyclic) {
            return Connexoon.CONTEXT.getString(R.string.vendor_common_common_js_commands_motor_cycle);
        }
        else {
            return "";
        }
    }

    @Override
    public List<String> getAssociatedControllables() {
        // The list names this device's own type and the other cyclic openers it can be grouped
        // with.
        List<String> controllables = new ArrayList<>();
        controllables.add("io:CyclicGarageOpenerIOComponent");
        controllables.add("io:CyclicSlidingGarageOpenerIOComponent");
        controllables.add("io:CyclicSlidingGateOpenerIOComponent");
        controllables.add("io:CyclicSwingingGateOpenerIOComponent");

        // contains uses String.equals and is case sensitive; for example
        // "io:CyclicGarageOpenerIOComponent" gets all four entries, while
        // "IO:CYCLICGARAGEOPENERIOCOMPONENT" gets the empty list.
        if (controllables.contains(this.getControllable())) {
            return controllables;
        }
        else {
            // Collections.emptyList is immutable, so callers cannot add to this result.
            return Collections.emptyList();
        }
    }

    @Override
    public boolean isInActionGroup() {
        return false;
    }

    @Override
    public Action getCurrentAction() {
        // No current action is tracked, so the result is always null.
        return null;
    }
}
