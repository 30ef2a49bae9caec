/*
 * Adapts a cyclic sliding gate opener to the app's device interfaces, with a fixed image, a red
 * color, the shared gate and garage warning text and a CyclicGateAndGarageView that uses the
 * sliding gate drawable. Labels come from getCommandLabel, which gives the motor cycle string when
 * the flag is true and "" otherwise, wrapped by DeviceHelper.getLabelForDeviceView. getActionName
 * reads the flag from an action; update reads it from the control view and calls the inherited
 * applyCycle only when cycling is on. The remaining queries answer with false or null.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drarefen.epos.device.overkiz.CyclicSlidingGateOpener;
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

public class CCyclicSlidingGateOpener extends CyclicSlidingGateOpener implements CDevice, CAmbianceDevice,ICancelOnlyDevice {

    /**
     * No fields of its own; device state comes from the JSON given to the superclass.
     */
    public CCyclicSlidingGateOpener(JSONObject content) {
        super(content);
    }

    @Override
    public Bitmap createImageToShow() {
        // Null is passed because the image does not depend on the action.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // The same drawable is returned for every action.
        return DeviceImageHelper.getBitmap(R.drawable.device_state_cyclicslidinggateopener);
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
        // This resource id is shared with the garage door and other opener classes.
        return R.string.gateandgaragedoormessagekey;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType type) {
        CyclicGateAndGarageView view = new CyclicGateAndGarageView(context);
        // A new view is built on each call; its images are set first, then initializeWithAction
        // returns the view to show.
        view.setImages(R.drawable.view_rts_sliding_gate_pedestrian, this);
        return view.initializeWithAction(this, action, type);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType type) {
        // False for every action and steer type.
        return false;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        // Returns a new DSDefault on each call, not a shared one.
        return new DSDefault();
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean calendar) {
        // No default action is given for any ambiance type.
        return null;
    }

    @Override
    public String getActionName(Action action, boolean withUserName) {
        // The flag comes from isCyclicFromAction: true gives the motor cycle text and false passes
        // "" to getLabelForDeviceView, together with withUserName.
        return DeviceHelper.getLabelForDeviceView(this, CCyclicSlidingGateOpener.getCommandLabel(isCyclicFromAction(action)), withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // The cast throws ClassCastException if the view is not a CyclicGateAndGarageView.
        CyclicGateAndGarageView cyclicGarageView = (CyclicGateAndGarageView) view;
        if (!cyclicGarageView.isCyclic()) {
            // Nothing is applied while the view is not cyclic.
            return;
        }
        // isCyclic is true here, so the label is always the motor cycle text; this uses the
        // getLabelForDeviceView overload without withUserName.
        applyCycle(DeviceHelper.getLabelForDeviceView(this, CCyclicSlidingGateOpener.getCommandLabel(cyclicGarageView.isCyclic())));
    }


    /**
     * Static; it reads the localized string through Connexoon.CONTEXT. Example: true gives the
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

    @Override
    public List<String> getAssociatedControllables() {
        // The peer list holds the cyclic opener types, the sliding gate one included.
        List<String> controllables = new ArrayList<>();
        controllables.add("io:CyclicGarageOpenerIOComponent");
        controllables.add("io:CyclicSlidingGarageOpenerIOComponent");
        controllables.add("io:CyclicSwingingGateOpenerIOComponent");
        // The sliding gate type is added last, which sets the order callers see when they iterate.
        controllables.add("io:CyclicSlidingGateOpenerIOComponent");

        // The list is returned only when the current controllable is one of these types, so any
        // other controllable gets an empty list.
        if (controllables.contains(this.getControllable())) {
            // A match uses case-sensitive String.equals; for example
            // "io:CyclicSwingingGateOpenerIOComponent" gets all four entries.
            return controllables;
        }
        else {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean isInActionGroup() {
        return false;
    }

    @Override
    public Action getCurrentAction() {
        // Always null; no current action is tracked.
        return null;
    }
}
