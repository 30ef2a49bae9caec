/*
 * Adapts the WP2 blind model to the app's device interfaces and adds handling for a "my" preset
 * alongside normal closure and orientation commands. isMy decides whether an action is a preset.
 * If it is, the image uses the memorized positions and the label becomes the preset string. update
 * checks the view's preset selection and either calls setMyPosition or builds a
 * setClosureAndOrientation command for applyWithCommand. The image helper draws a slat overlay
 * centred on a position or rocker bitmap, with default drawables when a resource name has none.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlind;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlindWP2;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.drarefen.epos.utils.SlateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionableExteriorVenetianBlindWithWP2View;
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

public class CPositionableExteriorVenetianBlindWithWP2 extends
        PositionableExteriorVenetianBlindWP2 implements CDevice, CAmbianceDevice {

    public CPositionableExteriorVenetianBlindWithWP2(JSONObject e) {
        super(e);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action) {
        int gsp;
        int pp;
        // Computed first so the branches below can use it; a null action is never a preset.
        boolean isMy = action != null && CPositionableExteriorVenetianBlindWithWP2.isMy(action);
        if (action == null) {
            // With no action the current orientation is inverted, so 30 is drawn as 70.
            gsp = getCurrentSlatesOrientation();
            pp = getCurrentClosurePosition();
            gsp = 100 - gsp;

        } else {
            if (isMy) {
                // For a preset action the memorized values stand in for the action's own values:
                // getCurrentMemorized2Position gives the slats and getCurrentMemorized1Position
                // gives the closure, with -1 replaced by 0.
                gsp = getCurrentMemorized2Position();
                if (gsp == -1) {
                    gsp = 0;
                }
            } else {
                gsp = getSlatesOrientationFromAction(action);
            }
            if (isMy) {
                pp = getCurrentMemorized1Position();
                if (pp == -1)
                    pp = 0;
            } else {
                pp = getClosurePositionFromAction(action);
            }
            // Orientations from actions or memorized values are snapped rather than inverted.
            // Above 90 becomes 0, below 10 becomes 100, and 10..90 pass unchanged. For example, 95
            // gives 0, 5 gives 100 and 50 stays 50.
            if (gsp > 90) {
                gsp = 0;
            } else if (gsp < 10) {
                gsp = 100;
            }
        }
        return getImageForPositionableExteriorVenetianBlindWithWP(this, pp, gsp);
    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType) {
        return new PositionableExteriorVenetianBlindWithWP2View(context).initializeWithAction(this,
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
        // Uses current closure and orientation as read, with no clamping.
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
                        getSlatesOrientationFromAction(a), isMy(a)), withUserName);
    }

    @Override
    public void update(DeviceView view) {
        PositionableExteriorVenetianBlindWithWP2View currentView = (PositionableExteriorVenetianBlindWithWP2View) view;
        // The preset choice is read before the label so that both the label and the branch below
        // follow it.
        boolean isMy = currentView.isMySelected();
        int fullClosed = 100 - currentView.getAnglePercent();
        String label = DeviceHelper
                .getLabelForDeviceView(this, getCommandLabel(currentView.getPositionPercentRight(),
                        fullClosed, isMy));

        // With the preset selected only the label is passed to setMyPosition, and the view's
        // position and angle are not sent.
        if (isMy) {
            setMyPosition(label);
        } else {
            applyWithCommand(
                    getCommand(currentView.getPositionPercentRight(), fullClosed),
                    label);
        }
    }

    public static final int MY_SLATE_ROTATION = 45;

    /**
     * Builds position then orientation as two INTEGER parameters in decimal form.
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
     * Only the first command is inspected, and names and values are compared case-insensitively. A
     * setClosureAndOrientation command counts as a preset only when its first two parameters are
     * both "my". If it has fewer than two parameters it falls through to the name check and gives
     * false. Any other command is a preset only if its name is "my".
     */
    public static boolean isMy(Action action) {
        if (action == null || action.getCommands() == null || action.getCommands().size() == 0) {
            return false;
        }
        Command command = action.getCommands().get(0);
        if (command.getCommandName().equalsIgnoreCase("setClosureAndOrientation")
                && command.getParameters() != null && command.getParameters().size() > 1) {
            return command.getParameters().get(0).getValue().equalsIgnoreCase("my")
                    && command.getParameters().get(1).getValue().equalsIgnoreCase("my");
        }
        return command.getCommandName().equalsIgnoreCase("my");
    }

    /**
     * The preset flag overrides everything else, then position 0 gives open and (100, 100) gives
     * close.
     */
    public static String getCommandLabel(int position, int orientation, boolean isMy) {
        if (isMy) {
            return Connexoon.CONTEXT.getResources().getString(
                    R.string.vendor_common_common_js_commands_motor_my);
        }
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
        // Position 100 with orientation below 100 uses the close string instead of setat. For
        // example, (100, 40) gives close followed by orientation 40, joined by a space.
        if (position == 100) {
            label += Connexoon.CONTEXT
                    .getResources()
                    .getString(R.string.vendor_common_common_js_commands_motor_close);
        } else {
            label += stringToReplace;
        }

        label += " "
                + Connexoon.CONTEXT
                .getResources()
                .getString(R.string.vendor_common_common_js_commands_motor_orientation)
                .replace("${angle}",
                        orientation + "");

        return label;
    }

    /**
     * Composes the image from a position resource name built for this device and a slat resource
     * chosen from half of gsp. For example, gsp 60 is looked up as the slate value for 30.
     */
    private static Bitmap getImageForPositionableExteriorVenetianBlindWithWP(
                                                                                    PositionableExteriorVenetianBlind device, int then,
                                                                                    int gsp) {
        String firstPart = DeviceImageHelper.getDeviceResourceNameAppend(device,
                "positionableexteriorvenetianblindwithwp");

        String resourceForAngle = "device_state_slate_" + SlateUtils.getValueForSlateStateValue(gsp / 2);

        String resource = firstPart + "_" + DeviceStateUtils.getValueForDeviceStateValue(then);

        int treadmill = DeviceImageHelper.getIdentifierForResourceName(resource);
        int slat = DeviceImageHelper.getIdentifierForResourceName(resourceForAngle);
        // The rocker image is used only when the raw position is exactly 100 and gsp is non-zero.
        // For example, (100, 50) uses the rocker and (100, 0) keeps the position image.
        if (gsp != 0 && then == 100) {
            int treadmill2 = DeviceImageHelper.getIdentifierForResourceName(
                    DeviceImageHelper.getDeviceResourceNameAppend(device,
                            "positionableexteriorvenetianblindwithwp") + "_rocker");
            treadmill = treadmill2;
        }

        // A resource name with no drawable (identifier 0) falls back to the default images.
        if (treadmill == 0) {
            // fall back to the default image
            treadmill = DeviceImageHelper
                    .getIdentifierForResourceName("device_state_positionableexteriorvenetianblindwithwp"
                            + "_0");
        }
        if (slat == 0) {
            // fall back to the default image
            slat = R.drawable.device_state_slate_0;
        }

        // A mutable copy is needed before the Canvas can draw the slat onto it.
        Bitmap bitmap = DeviceImageHelper.getBitmap(treadmill).copy(
                DeviceImageHelper.BITMAP_CONFIG, true);
        Bitmap overlay = DeviceImageHelper.getBitmap(slat);

        Canvas canvas = new Canvas(bitmap);
        // The overlay is centred using integer halves of the width and height differences.
        canvas.drawBitmap(overlay, (bitmap.getWidth() - overlay.getWidth()) / 2,
                (bitmap.getHeight() - overlay.getHeight()) / 2,
                CDevice.mBitmapPaint);

        return bitmap;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType,
                                              boolean startMode) {

        // No default action is offered for any ambiance type or mode.
        return null;
    }

}
