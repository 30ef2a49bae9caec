/*
 * Adapts a generic cyclic device to the app's device interfaces, with a fixed image, a red color
 * and a CyclicGateAndGarageView control view that uses the generic receiver drawable. Unlike the
 * opener classes, it gives no action name, returns a warning text id of -1 and does nothing in
 * update, so the view's cyclic flag is never applied to the device from here.
 * getAssociatedControllables returns the four opener types for those types, and also for the
 * standard receiver type matched without regard to case.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.overkiz.CyclicGeneric;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.CyclicGateAndGarageView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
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

public class CCyclicGeneric extends CyclicGeneric implements CDevice, CAmbianceDevice, ICancelOnlyDevice {

    /**
     * Adds no fields; device state comes from the JSON passed to the superclass.
     */
    public CCyclicGeneric(JSONObject content) {
        super(content);
    }

    @Override
    public Bitmap createImageToShow() {
        // Null is passed because the image ignores the action.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // One drawable serves every action.
        return DeviceImageHelper.getBitmap(R.drawable.device_state_cyclicgeneric);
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
    public View getControlViewForAction(Context context, Action action, SteerType type) {
        CyclicGateAndGarageView view = new CyclicGateAndGarageView(context);
        // Images are set before initializeWithAction builds the view that is returned.
        view.setImages(R.drawable.view_standard_receiver_generic, this);
        return view.initializeWithAction(this, action, type);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType type) {
        return false;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        // Returns a new DSDefault on each call.
        return new DSDefault();
    }

    /**
     * Not an override; it returns the generic warning string id, which is separate from
     * getWarningTextId below.
     */
    public int getSteerWaningText() { return R.string.vendor_common_common_js_cyclicgenericwarning; }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean calendar) {
        return null;
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // Returns null for every action, whatever withUserName is.
        return null;
    }

    @Override
    public int getWarningTextId() {
        // Returns -1 instead of a string resource id.
        return -1;
    }

    /**
     * The body is empty, so unlike the opener classes, no applyCycle is sent.
     */
    @Override
    public void update(DeviceView view) {
    }

    @Override
    public List<String> getAssociatedControllables() {
        List<String> controllables = new ArrayList<>();
        controllables.add("io:CyclicGarageOpenerIOComponent");
        controllables.add("io:CyclicSlidingGarageOpenerIOComponent");
        controllables.add("io:CyclicSlidingGateOpenerIOComponent");
        controllables.add("io:CyclicSwingingGateOpenerIOComponent");

        // The first test is case sensitive and the second ignores case. Example:
        // "io:cyclicstandardreceiveriocomponent" passes the second test and gets the four opener
        // types, and the receiver type itself is not in the returned list.
        if (controllables.contains(this.getControllable()) ||
                this.getControllable().equalsIgnoreCase("io:CyclicStandardReceiverIOComponent")) {
            return controllables;
        }
        else {
            // Any other controllable gets an immutable empty list.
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
