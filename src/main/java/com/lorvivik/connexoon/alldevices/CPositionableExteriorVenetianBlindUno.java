/*
 * Adapts a positionable exterior venetian blind model to the app's device interfaces by building
 * its status bitmap, its control view, display labels and the single setClosureAndOrientation
 * command sent to the device. Incoming actions are read through the parent's
 * getClosurePositionFromAction and getSlatesOrientationFromAction. Changes go the other way
 * through update, which reads the view's position and angle, inverts the angle, and passes a label
 * and a command to applyWithCommand. Images are built by drawing a slat bitmap centred on a roller
 * bitmap, and labels are read from string resources through Connexoon.CONTEXT.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlindUno;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.drarefen.epos.utils.SlateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableExteriorVenetianBlindView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSPositionableExteriorVenetianBlind;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CPositionableExteriorVenetianBlindUno extends PositionableExteriorVenetianBlindUno implements
        CDevice, CAmbianceDevice {

    public static final String TAG = CPositionableExteriorVenetianBlindUno.class.getSimpleName();

    public CPositionableExteriorVenetianBlindUno(JSONObject e) {
        super(e);
    }

    @Override
    public Bitmap createImageToShow() {
        // Passing null sends createImageToShowForAction down its fixed-image branch, so this image
        // does not reflect the current closure or slat state.
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        if (action == null) {
            return DeviceImageHelper.getBitmap(R.drawable.device_state_updownexteriorvenetianblind);
        } else {
            // The orientation is inverted before drawing: an action orientation of 30 is passed to
            // the image helper as 70.
            int sidReferencePosition = getSlatesOrientationFromAction(action);
            int fullClosed = 100 - sidReferencePosition;
            return getImageForPositionableExteriorVenetianBlind(
                    "device_state_positionableexteriorvenetianblind", this,
                    getClosurePositionFromAction(action), fullClosed);
        }

    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        return new PositionableExteriorVenetianBlindView(context).initializeWithAction(this,
                action, steerType);
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
        return true;
    }

    @Override
    public boolean isInActionGroup() {
        return true;
    }

    @Override
    public boolean isInCalendarDay() {
        return true;
    }

    @Override
    public Action getCurrentAction() {
        // A target closure of -1 gives a null action instead of a command.
        if (getTargetClosureState() == -1) {
            return null;
        }

        List<Command> commands = new ArrayList<Command>();
        int value = getTargetClosureState();
        // Clamps the target to 0..100, so 130 becomes 100 and -5 becomes 0.
        value = (value < 0) ? 0 : ((value > 100) ? 100 : value);

        // Only the orientation is derived here: a target of 0 sends orientation 100, and any other
        // target sends 0. For example, a target of 40 gives setClosureAndOrientation(40, 0).
        int fullClosed = 0;
        if (value == 0) {
            fullClosed = 100;
        }
        commands.add(getCommand(value, fullClosed));

        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        return action;

    }

    @Override
    public int getResourceColorId() {
        return LORVIVIK_ORANGE;
    }

    @Override
    public CDeviceDataSource getDeviceDataSource() {
        return new DSPositionableExteriorVenetianBlind();
    }

    @Override
    public String getActionName(Action a, boolean withUserName) {
        // The label takes position and orientation straight from the action without inverting
        // them, unlike update, which inverts the view angle first.
        return DeviceHelper.getLabelForDeviceView(this,
                getCommandLabel(getClosurePositionFromAction(a),
                        getSlatesOrientationFromAction(a)), withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // The cast requires the PositionableExteriorVenetianBlindView built by
        // getControlViewForAction; any other DeviceView throws ClassCastException.
        PositionableExteriorVenetianBlindView currentView = (PositionableExteriorVenetianBlindView) view;
        // The view angle is inverted before use, so 25 percent becomes orientation 75 in both the
        // label and the command.
        int fullClosed = 100 - currentView.getAnglePercent();

        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(
                currentView.getPositionPercentRight(), fullClosed));

        applyWithCommand(
                getCommand(currentView.getPositionPercentRight(), fullClosed),
                label);
    }

    /**
     * Builds one command with two INTEGER parameters in a fixed order, position first and
     * orientation second, each sent as a decimal string. No range check is done here, so callers
     * must keep values in range.
     */
    public static Command getCommand(int position, int orientation) {
        Command command = new Command();
        CommandParameter parameter = new CommandParameter();
        command.setCommandName("setClosureAndOrientation");
        parameter.setType(CommandParameter.Type.INTEGER);
        parameter.setValue(position + "");
        command.addParameter(parameter);
        parameter = new CommandParameter();
        parameter.setType(CommandParameter.Type.INTEGER);
        parameter.setValue(orientation + "");
        command.addParameter(parameter);
        return command;
    }

    /**
     * Cases are tried in order. Position 0 gives the open string whatever the orientation.
     * Position 100 with orientation 100 gives the close string. Any other pair gives a two-part
     * label joined by " - ". For example, (40, 70) gives the setat string with ${pos} replaced by
     * 40, then " - ", then the orientation string with ${angle} replaced by 70.
     */
    public static String getCommandLabel(int position, int orientation) {
        if (position == 0) {
            return Connexoon.CONTEXT.getResources().getString(
                    R.string.vendor_common_common_js_commands_motor_open);
        }
        if (position == 100 && orientation == 100) {
            return Connexoon.CONTEXT.getResources().getString(
                    R.string.vendor_common_common_js_commands_motor_close);
        }

        String positionStr = position + "";
        String orientationStr = orientation + "";

        String label = "";
        // Position 100 with an orientation other than 100 uses the close string as the first part,
        // so (100, 30) reads as close, " - ", then orientation 30.
        if (position == 100) {
            label += Connexoon.CONTEXT
                    .getResources()
                    .getString(R.string.vendor_common_common_js_commands_motor_close) + " - ";
        } else {
            String stringToReplace = Connexoon.CONTEXT
                    .getResources()
                    .getString(R.string.vendor_common_common_js_commands_motor_setat)
                    .replace(
                            "${pos}",
                            positionStr);
            label += stringToReplace + " - ";
        }

        label += Connexoon.CONTEXT
                .getResources()
                .getString(R.string.vendor_common_common_js_commands_motor_orientation)
                .replace(
                        "${angle}",
                        orientationStr);
        return label;

    }

    /**
     * Picks a roller drawable from the position and a slat drawable from the orientation and the
     * stored slat preference. Any name with no resource (identifier 0) is replaced by a default.
     * The slat is then drawn centred on a mutable copy of the roller.
     */
    private static Bitmap getImageForPositionableExteriorVenetianBlind(
                                                                              String resourceName, Device device,
                                                                              int positionState, int orientationState) {
        String slatOrientation = CPositionableExteriorVenetianBlind.getPreferenceValue(device);
        String slatesOrientationResourceName;

        // An orientation of -1 or an empty preference both select slate_0.
        if (orientationState == -1 || TextUtils.isEmpty(slatOrientation)) {
            slatesOrientationResourceName = "device_state_slate" + "_0";
        } else {
            // With the preference "180" the orientation is mapped as it is. Any other non-empty
            // preference halves it first, so 80 is looked up as 40.
            slatesOrientationResourceName = "180".equals(slatOrientation) ? "device_state_slate_"
                    + SlateUtils.getValueForSlateStateValue(orientationState)
                    : "device_state_slate_"
                    + SlateUtils.getValueForSlateStateValue(orientationState / 2);
        }

        int roller = DeviceImageHelper.getIdentifierForResourceName(resourceName + "_"
                + DeviceStateUtils.getValueForDeviceStateValue(positionState));
        int slat = DeviceImageHelper.getIdentifierForResourceName(slatesOrientationResourceName);

        // When the position maps to 100 and the orientation is non-zero, the rocker image replaces
        // the position image.
        if (DeviceStateUtils.getValueForDeviceStateValue(positionState) == 100 && orientationState != 0) {
            int roller2 = DeviceImageHelper.getIdentifierForResourceName("device_state_positionableexteriorvenetianblind"+ "_rocker");
            roller = roller2;
        }

        if (roller == 0) {
            // fall back to the default image
            roller = DeviceImageHelper
                    .getIdentifierForResourceName("device_state_positionableororientablerollershutter_0");
        }
        if (slat == 0) {
            // fall back to the default image
            slat = R.drawable.device_state_slate_0;
        }

        // The copy is made mutable because Canvas can only draw into a mutable bitmap.
        Bitmap bitmap = DeviceImageHelper.getBitmap(roller).copy(DeviceImageHelper.BITMAP_CONFIG,
                true);
        Bitmap overlay = DeviceImageHelper.getBitmap(slat);

        Canvas canvas = new Canvas(bitmap);
        // Offsets are integer halves of the size difference. For example, a 120-wide base and an
        // 80-wide overlay put the overlay at x = 20.
        canvas.drawBitmap(overlay, (bitmap.getWidth() - overlay.getWidth()) / 2,
                (bitmap.getHeight() - overlay.getHeight()) / 2,
                CDevice.mBitmapPaint);
        return bitmap;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType,
                                              boolean startMode) {

        // No default ambiance action exists; null is returned for every ambiance type and mode.
        return null;
    }


}
