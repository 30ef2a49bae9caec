/*
 * Adapts a cyclic swinging gate opener to the app's device interfaces, with a fixed image, a red
 * color, the shared gate and garage warning text and a CyclicGateAndGarageView that uses the
 * default gate drawable. getCommandLabel maps a cyclic flag to the motor cycle string or "", and
 * DeviceHelper.getLabelForDeviceView turns it into the action name or the label for applyCycle.
 * update reads the flag from the control view and applies a cycle only when it is set. Calendar,
 * ambiance, steer type and action group queries return false or null.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.overkiz.CyclicSwingingGateOpener;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CCyclicSwingingGateOpener extends CyclicSwingingGateOpener implements CDevice, CAmbianceDevice,ICancelOnlyDevice {

    /**
     * Adds no fields; the superclass builds the device from the JSON content.
     */
    public CCyclicSwingingGateOpener(JSONObject content) {
        super(content);
    }

    @Override
    public Bitmap createImageToShow() {
        // Null is passed since the image does not depend on any action.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // One drawable is returned for every action and state.
        return DeviceImageHelper.getBitmap(R.drawable.device_state_cyclicswinginggateopener);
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
        // This is the same warning resource id used by the garage door and other opener classes.
        return R.string.gateandgaragedoormessagekey;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType type) {
        CyclicGateAndGarageView view = new CyclicGateAndGarageView(context);
        // A new view on each call; images are set before initializeWithAction produces the
        // returned view.
        view.setImages(R.drawable.view_rts_gate_pedestrian_default, this);
        return view.initializeWithAction(this, action, type);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType type) {
        // False for any action and steer type.
        return false;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        // Returns a new DSDefault each time.
        return new DSDefault();
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean calendar) {
        // No ambiance type, with or without the calendar flag, has a default action.
        return null;
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // isCyclicFromAction decides the text: true gives the motor cycle string and false gives
        // "", which goes with withUserName to getLabelForDeviceView.
        return DeviceHelper.getLabelForDeviceView(this, CCyclicSwingingGateOpener.getCommandLabel(isCyclicFromAction(action)), withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // The cast throws ClassCastException for any DeviceView that is not a
        // CyclicGateAndGarageView.
        CyclicGateAndGarageView cyclicGarageView = (CyclicGateAndGarageView) view;
        if (!cyclicGarageView.isCyclic()) {
            // Without cycling, no command is applied.
            return;
        }
        // isCyclic is true here, so the label is always the motor cycle text; this uses the
        // overload without withUserName.
        applyCycle(DeviceHelper.getLabelForDeviceView(this, CCyclicSwingingGateOpener.getCommandLabel(cyclicGarageView.isCyclic())));
    }


    /**
     * Static, reading the localized string through Connexoon.CONTEXT; true gives the motor cycle
     * text and false gives "".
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
        // Arrays.asList is fixed size, unlike the ArrayList used in the sibling classes, so
        // callers cannot add or remove entries. The swinging gate type itself is included.
        List<String> controllables = Arrays.asList(
                "io:CyclicGarageOpenerIOComponent",
                "io:CyclicSlidingGarageOpenerIOComponent", "io:CyclicSlidingGateOpenerIOComponent",
                "io:CyclicSwingingGateOpenerIOComponent");

        // The list is returned only when the controllable is one of these types.
        if (controllables.contains(this.getControllable())) {
            // Matching is case sensitive; for example "io:CyclicSlidingGateOpenerIOComponent" gets
            // all four entries.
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
