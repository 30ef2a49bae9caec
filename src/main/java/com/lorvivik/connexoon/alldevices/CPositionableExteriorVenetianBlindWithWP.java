/*
 * Adapts the WithWP blind model to the app's device interfaces by building its status image,
 * control view, labels and a setClosureAndOrientation command. With no action, the image shows the
 * device's current closure and slat orientation, and getCurrentAction builds its command from that
 * same current state. update turns the view's position and inverted angle into a label and a
 * command for applyWithCommand. The image helper composes a slat overlay only for fully closed
 * positions and otherwise returns the plain position bitmap.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlindWithWP;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.drarefen.epos.utils.SlateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableExteriorVenetianBlindWithWPView;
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

public class CPositionableExteriorVenetianBlindWithWP extends
        PositionableExteriorVenetianBlindWithWP implements CDevice, CAmbianceDevice {

    public CPositionableExteriorVenetianBlindWithWP(JSONObject e) {
        super(e);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        // gsp holds the slat orientation and pp the closure position. They come from current state
        // when there is no action and from the action otherwise.
        int gsp;
        int pp;
        if (action == null) {
            gsp = getCurrentSlatesOrientation();
            pp = getCurrentClosurePosition();
        } else {
            gsp = getSlatesOrientationFromAction(action);
            pp = getClosurePositionFromAction(action);
        }
        // The orientation is inverted before drawing, so 20 is drawn as 80.
        return getImageForPositionableExteriorVenetianBlindWithWP(this, pp, 100 - gsp);
    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        return new PositionableExteriorVenetianBlindWithWPView(context).initializeWithAction(this,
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
        List<Command> commands = new ArrayList<Command>();
        // Current values go into the command as read, without clamping or a -1 check.
        commands.add(getCommand(getCurrentClosurePosition(), getCurrentSlatesOrientation()));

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
        return DeviceHelper.getLabelForDeviceView(this,
                getCommandLabel(getClosurePositionFromAction(a),
                        getSlatesOrientationFromAction(a)), withUserName);
    }

    @Override
    public void update(DeviceView view) {
        // The cast requires the PositionableExteriorVenetianBlindWithWPView from
        // getControlViewForAction; any other view throws ClassCastException.
        PositionableExteriorVenetianBlindWithWPView currentView = (PositionableExteriorVenetianBlindWithWPView) view;
        // The angle is inverted, so a view angle of 25 gives orientation 75 in both the label and
        // the command.
        int fullClosed = 100 - currentView.getAnglePercent();
        String label = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(
                currentView.getPositionPercentRight(), fullClosed));

        applyWithCommand(
                getCommand(currentView.getPositionPercentRight(), fullClosed),
                label);
    }

    /**
     * The two INTEGER parameters are position then orientation, sent as decimal strings.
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
     * Position 0 gives open, and 100 with 100 gives close. Every other pair uses the setat string
     * followed by a single space and the orientation string, even at position 100. For example,
     * (100, 30) gives setat with 100, then orientation 30.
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

        String label = "";
        String stringToReplace = Connexoon.CONTEXT
                .getResources()
                .getString(R.string.vendor_common_common_js_commands_motor_setat)
                .replace(
                        "${pos}",
                        position + "");
        label += stringToReplace + " ";

        label += Connexoon.CONTEXT
                .getResources()
                .getString(R.string.vendor_common_common_js_commands_motor_orientation)
                .replace("${angle}",
                        orientation + "");
        return label;

    }

    /**
     * The parameter then is the closure position and angle is the value already inverted by the
     * caller. A composite image is built only when the position maps to 100. Any other position
     * returns the plain position bitmap with no slat overlay.
     */
    private static Bitmap getImageForPositionableExteriorVenetianBlindWithWP(
            PositionableExteriorVenetianBlindWithWP device, int then, int angle) {
        String firstPart = DeviceImageHelper.getDeviceDefaultResourceName(device);
        // The angle is always halved before mapping, so 80 is looked up as the slate value for 40.
        String resourceForAngle = "device_state_slate_" + SlateUtils.getValueForSlateStateValue(angle / 2);
        String resource = firstPart + "_" + DeviceStateUtils.getValueForDeviceStateValue(then);
        int treadmill = DeviceImageHelper.getIdentifierForResourceName(resource);
        int slat = DeviceImageHelper.getIdentifierForResourceName(resourceForAngle);
        if (DeviceStateUtils.getValueForDeviceStateValue(then) == 100) {
            // A non-zero angle at full closure swaps in the rocker image.
            if (angle != 0) {
                treadmill = DeviceImageHelper.getIdentifierForResourceName(DeviceImageHelper.getDeviceDefaultResourceName(device)+"_rocker");
            }
            // The defaults for a missing drawable are applied only inside this fully closed
            // branch.
            if (treadmill == 0) {
                // fall back to the default image
                treadmill = DeviceImageHelper
                        .getIdentifierForResourceName("device_state_positionableexteriorvenetianblindwithwp"+ "_0");
            }
            if (slat == 0) {
                // fall back to the default image
                slat = R.drawable.device_state_slate_0;
            }

            // A mutable copy is required because Canvas draws into the bitmap it wraps.
            Bitmap bitmap = DeviceImageHelper.getBitmap(treadmill).copy(
                    DeviceImageHelper.BITMAP_CONFIG, true);
            Bitmap overlay = DeviceImageHelper.getBitmap(slat);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(overlay, (bitmap.getWidth() - overlay.getWidth()) / 2,
                    (bitmap.getHeight() - overlay.getHeight()) / 2,
                    CDevice.mBitmapPaint);
            return bitmap;
        }
        // Positions not mapping to 100 load the position resource by name directly.
        return DeviceImageHelper.getBitmapForResourceName(resource);
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType,
                                              boolean startMode) {

        // Returns null for every ambiance type and start mode.
        return null;
    }

}
