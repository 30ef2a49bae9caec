/*
 * Adapts a cyclic sliding garage opener to the app's device interfaces, with a fixed image, a red
 * color, the shared gate and garage warning text and a CyclicGateAndGarageView with the sliding
 * garage drawable. getCommandLabel maps a cyclic flag to the motor cycle string or "", and both
 * getActionName and update pass that label through DeviceHelper.getLabelForDeviceView. update
 * sends the label to the inherited applyCycle only when the control view reports cycling.
 * Calendar, ambiance, steer type and action group queries answer with false or null.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.overkiz.CyclicSlidingGarageOpener;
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

public class CCyclicSlidingGarageOpener extends CyclicSlidingGarageOpener implements CDevice, CAmbianceDevice,ICancelOnlyDevice {

    /**
     * Adds no fields; state comes from the JSON handed to the superclass.
     */
    public CCyclicSlidingGarageOpener(JSONObject content) {
        super(content);
    }

    @Override
    public Bitmap createImageToShow() {
        // Null is passed since the image ignores the action.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // The same drawable is used for every action and state.
        return DeviceImageHelper.getBitmap(R.drawable.device_state_cyclicslidinggarageopener);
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
        // This is the same resource id that the garage door and gate opener classes return.
        return R.string.gateandgaragedoormessagekey;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType type) {
        CyclicGateAndGarageView view = new CyclicGateAndGarageView(context);
        // A new view is built on each call; the images are set before initializeWithAction returns
        // the view to show.
        view.setImages(R.drawable.view_rts_sliding_garage_pedestrian, this);
        return view.initializeWithAction(this, action, type);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType type) {
        // False for any action and steer type.
        return false;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        // Returns a new DSDefault on each call.
        return new DSDefault();
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean calendar) {
        // No default action exists for any ambiance type.
        return null;
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // isCyclicFromAction picks the label: true gives the motor cycle text and false gives "",
        // which is passed with withUserName to getLabelForDeviceView.
        return DeviceHelper.getLabelForDeviceView(this, CCyclicSlidingGarageOpener.getCommandLabel(isCyclicFromAction(action)), withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // Any DeviceView other than CyclicGateAndGarageView throws ClassCastException here.
        CyclicGateAndGarageView cyclicGarageView = (CyclicGateAndGarageView) view;
        if (!cyclicGarageView.isCyclic()) {
            // No command is sent while cycling is off.
            return;
        }
        // isCyclic is true at this point, so the label is always the motor cycle text, built with
        // the overload that takes no withUserName flag.
        applyCycle(DeviceHelper.getLabelForDeviceView(this, CCyclicSlidingGarageOpener.getCommandLabel(cyclicGarageView.isCyclic())));
    }


    /**
     * Static and reads the string through Connexoon.CONTEXT; for example, true gives the localized
     * motor cycle text and false gives "".
     */
    public static String getCommandLabel(boolean cyclic) {
        if (cyclic) {
            return Connexoon.CONTEXT.getString(R.string.vendor_common_common_js_commands_motor_cycle);
        }
        else {
            return "";
        }
    }

    /**
     * Not an override; it returns the same generic cyclic warning id as CCyclicGeneric, which is
     * separate from getWarningTextId.
     */
    public int getSteerWaningText() {
        return R.string.vendor_common_common_js_cyclicgenericwarning;
    }

    @Override
    public List<String> getAssociatedControllables() {
        // The peer list includes this device's own sliding garage type.
        List<String> controllables = new ArrayList<>();
        controllables.add("io:CyclicGarageOpenerIOComponent");
        controllables.add("io:CyclicSlidingGateOpenerIOComponent");
        controllables.add("io:CyclicSwingingGateOpenerIOComponent");
        // Callers that iterate see this type last, because the entry order differs from
        // CCyclicGarageDoor; contains does not depend on order.
        controllables.add("io:CyclicSlidingGarageOpenerIOComponent");

        // The list is returned only when the controllable matches one of the entries.
        if (controllables.contains(this.getControllable())) {
            return controllables;
        }
        else {
            // The empty list is immutable.
            return Collections.emptyList();
        }
    }

    @Override
    public boolean isInActionGroup() {
        return false;
    }

    @Override
    public Action getCurrentAction() {
        // Always null; no current action is kept.
        return null;
    }
}
