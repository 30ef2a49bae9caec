/*
 * Wraps an exterior venetian blind device model, which has a closure position and a slat
 * orientation, for the app's views. Commands sent to it are built here as setClosureAndOrientation
 * with two integer parameters. The control view's angle percent is inverted (100 minus it) before
 * it is sent. The image puts a slat picture over a background chosen from the closure position.
 * The slat picture depends on a 90 or 180 orientation preference, read from the device metadata
 * or, failing that, from a user preference. setPreferenceValue writes that choice back into the
 * device metadata.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlind;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.UserPreferencesManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.UserPreference;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.drarefen.epos.utils.SlateUtils;
import com.drarefen.epos.utils.StringUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CPositionableExteriorVenetianBlind extends PositionableExteriorVenetianBlind implements CDevice, CAmbianceDevice {
    /**
     * The two strings that getPreferenceValue may return and that setPreferenceValue writes. Only
     * "180" is tested by name when picking a slat image; any other non-empty value is treated like
     * "90".
     */
    public static final String PREF_CHOICE_90 = "90";
    public static final String PREF_CHOICE_180 = "180";
    public static final String TAG = CPositionableExteriorVenetianBlind.class.getSimpleName();

    public CPositionableExteriorVenetianBlind(JSONObject i_JSONObject) {
        super(i_JSONObject);
    }

    @Override
    public Bitmap createImageToShow() {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action i_Action) {
        getCurrentSlatesOrientation();
        getCurrentClosurePosition();
        int orientation, position;
        // With an action, its first command's name takes precedence. "close" forces both values to
        // 100 and "open" forces both to 0, whatever the parsed values were.
        if (i_Action == null) {
            orientation = getCurrentSlatesOrientation();
            position = getCurrentClosurePosition();
        } else {
            orientation = getSlatesOrientationFromAction(i_Action);
            position = getClosurePositionFromAction(i_Action);
            List<Command> commands = i_Action.getCommands();
            if (commands != null && commands.size() > 0) {
                Command command = commands.get(0);
                if (command.getCommandName().equals("close")) {
                    orientation = 100;
                    position = 100;
                } else if (command.getCommandName().equals("open")) {
                    orientation = 0;
                    position = 0;
                }
            }
        }
        // The image helper gets 100 minus the orientation. For example, a "close" action gives
        // orientation 100 and is drawn with 0, while "open" is drawn with 100.
        return getImageForPositionableExteriorVenetianBlind(this, position, (100 - orientation));
    }

    @Override
    public View getControlViewForAction(Context i_Context, Action i_Action, SteerType i_SteerType) {
        return new PositionableExteriorVenetianBlindView(i_Context).initializeWithAction(this, i_Action, i_SteerType);
    }

    @Override
    public Action getCurrentAction() {
        List<Command> commands = new ArrayList<>();
        // The live orientation goes into the command as is. The update path, by contrast, inverts
        // the view's angle first.
        Command command = getCommand(getCurrentClosurePosition(), getCurrentSlatesOrientation());

        commands.add(command);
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
    public String getActionName(Action i_Action, boolean withUserName) {
        // The label helper receives 100 minus the stored orientation and subtracts it from 100
        // again. So the orientation printed is the one the action holds.
        return DeviceHelper.getLabelForDeviceView(this, getCommandLabel(getClosurePositionFromAction(i_Action), 100 - getSlatesOrientationFromAction(i_Action)), withUserName);
    }

    @Override
    public void update(DeviceView deviceView) {
        PositionableExteriorVenetianBlindView arv = (PositionableExteriorVenetianBlindView) deviceView;
        int angleInt = arv.getAnglePercent();
        String angleDisplay = DeviceHelper.getLabelForDeviceView(this, getCommandLabel(arv.getPositionPercentRight(), angleInt));
        // The view's angle is inverted before it is sent. For example, an angle of 30 sends
        // orientation 70, and the label built above also prints 70 because it does the same
        // subtraction.
        Command command = getCommand(arv.getPositionPercentRight(), 100 - angleInt);
        applyWithCommand(command, angleDisplay);
    }

    /**
     * The parameter order matters: closure position first, orientation second. Both are sent as
     * decimal strings with INTEGER type.
     */
    private Command getCommand(int position, int orientation) {
        Command command = new Command();
        CommandParameter parameter = new CommandParameter();
        command.setCommandName("setClosureAndOrientation");
        parameter.setType(CommandParameter.Type.INTEGER);
        parameter.setValue("" + position);
        command.addParameter(parameter);
        CommandParameter parameter1 = new CommandParameter();
        parameter1.setType(CommandParameter.Type.INTEGER);
        parameter1.setValue("" + orientation);
        command.addParameter(parameter1);
        return command;
    }

    /**
     * Get the slate orientation preference (90 or 180) from device metadata or related user preference.
     *
     * @param device to get it from
     * @return saved value
     */
    public static String getPreferenceValue(Device device) {
        return getPreferenceValue(device.getMetadata(), device.getDeviceUrl());
    }

    /**
     * Get the slate orientation preference (90 or 180) from metadata, or from the related user preference
     * when there is no metadata or it can't be parsed.
     *
     * @param metadata      to get it from
     * @param devicePropUrl related user preference property name
     * @return saved value
     */
    private static String getPreferenceValue(String metadata, String devicePropUrl) {
        String preference = null;
        // Metadata is tried first. Any value found there, even an empty one, stops the user
        // preference lookup, because preference is then "" and not null.
        if (!StringUtils.isEmpty(metadata)) {
            try {
                JSONObject metadataJson = new JSONObject(metadata);
                // optJSONObject gives null when "tahoma" is absent, which is treated as a missing key.
                JSONObject tahoma = metadataJson.optJSONObject("tahoma");
                // A missing nested object and a missing or empty key both end up as "".
                preference = tahoma != null ? tahoma.optString("slateOrientationPreference") : "";
                if (StringUtils.isEmpty(preference)) {
                    preference = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Preference is still null only when the metadata was empty or failed to parse as JSON,
        // because a JSONException leaves it unset.
        if (preference == null) {
            if (StringUtils.isEmpty(devicePropUrl)) {
                preference = "";
            } else {
                // else get preference from UserPreference
                UserPreference tiltPref = UserPreferencesManager.getInstance().getUserPreference(devicePropUrl, ":slateMaxOrientation");
                if (tiltPref == null) {
                    preference = "";
                } else {
                    preference = tiltPref.getValue();
                }
            }

        }
        return preference;
    }

    /**
     * Set the slate orientation preference (90 or 180) in the device metadata.
     *
     * @param device to set it on
     * @param use90  value to be set
     * @return success
     */
    public static boolean setPreferenceValue(Device device, boolean use90) {
        // A fresh metadata object is built that holds only the nested orientation key. Any other
        // keys already in the device's metadata are not copied into the string passed below.
        JSONObject metadataJson = new JSONObject();
        JSONObject tahoma = new JSONObject();
        try {
            tahoma.put("slateOrientationPreference", use90 ? PREF_CHOICE_90 : PREF_CHOICE_180);
            metadataJson.put("tahoma", tahoma);
        } catch (Exception e) {
            e.printStackTrace();
            // False is returned only when building the JSON throws. In that case setDeviceMetadata
            // is never called.
            return false;
        }
        DeviceManager.getInstance().setDeviceMetadata(device, metadataJson.toString());
        return true;
    }

    private static String getCommandLabel(int closure, int angle) {
        // Closure 0 is always labelled as open, whatever the angle. Close is used alone only when
        // closure is 100 and 100 minus angle is also 100, which means an angle of 0.
        if (closure == 0) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_open);
        } else if (closure == 100 && (100 - angle) == 100) {
            return Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close);
        } else {
            // Other cases add an orientation part equal to 100 minus angle. For example, closure
            // 40 and angle 25 give the set-at text for 40, then " - ", then the orientation text
            // for 75.
            String label = "" + (100 - angle);
            String resultStr = closure == 100 ? Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_close) :
                    Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_setat).replace("${pos}", "" + closure);
            resultStr = resultStr + " - " + Connexoon.CONTEXT.getResources().getString(R.string.vendor_common_common_js_commands_motor_orientation).replace("${angle}", label);
            return resultStr;
        }
    }

    private static Bitmap getImageForPositionableExteriorVenetianBlind(PositionableExteriorVenetianBlind i_Device, int i_ClosurePosition, int i_Orientation) {
        // Looks up the device's default image name and passes it to the overload that draws the
        // picture.
        return getImageForPositionableExteriorVenetianBlind(DeviceImageHelper.getDeviceDefaultResourceName(i_Device), i_Device, i_ClosurePosition, i_Orientation);
    }

    private static Bitmap getImageForPositionableExteriorVenetianBlind(String i_ResourceName, Device device, int i_ClosurePosition, int i_Orientation) {
        int slateResId = 0;
        int backResId = 0;
        Bitmap resultBitmap = null;
        String png = getPreferenceValue((device));
        String slateName;
        // Orientation -1, or no preference value, gives the "_0" slat image. With "180" the
        // orientation is converted directly. With any other value it is halved first, so 80
        // becomes 40 before SlateUtils converts it.
        if (i_Orientation == -1 || TextUtils.isEmpty(png)) {
            slateName = "device_state_slate" + "_" + '0';
        } else if (PREF_CHOICE_180.equals(png)) {
            slateName = "device_state_slate" + "_" + SlateUtils.getValueForSlateStateValue(i_Orientation);
        } else {
            slateName = "device_state_slate" + "_" + SlateUtils.getValueForSlateStateValue(i_Orientation / 2);
        }

        slateResId = DeviceImageHelper.getIdentifierForResourceName(slateName);

        // The background is chosen from the closure value after DeviceStateUtils converts it. It
        // is replaced below when the closure is fully closed with tilted slats, or when the lookup
        // yields 0.
        backResId = DeviceImageHelper.getIdentifierForResourceName(i_ResourceName + "_" + DeviceStateUtils.getValueForDeviceStateValue(i_ClosurePosition));

        // Fully closed with tilted slats: use the rocker background
        if (DeviceStateUtils.getValueForDeviceStateValue(i_ClosurePosition) == 100 && i_Orientation != 0) {
            backResId = DeviceImageHelper.getIdentifierForResourceName("device_state_positionableexteriorvenetianblind_rocker");
        }

        // A background lookup that yields 0 falls back to a roller shutter image, so a drawable is
        // still loaded.
        if (backResId == 0) {
            backResId = DeviceImageHelper.getIdentifierForResourceName("device_state_positionableororientablerollershutter_0");
        }
        if (slateResId == 0) {
            slateResId = R.drawable.device_state_slate_0;
        }
        Bitmap bitmapResult = DeviceImageHelper.getBitmap(backResId);
        // The loaded background is copied into a mutable bitmap so the Canvas can draw onto it.
        resultBitmap = bitmapResult.copy(DeviceImageHelper.BITMAP_CONFIG, true);

        Bitmap bitmapSlate = DeviceImageHelper.getBitmap(slateResId);
        Canvas canvas = new Canvas(resultBitmap);
        // The slat image is centred on the background. For example, a 200x200 background and a
        // 100x60 slat give an offset of (50, 70).
        canvas.drawBitmap(bitmapSlate, (resultBitmap.getWidth() - bitmapSlate.getWidth()) / 2, (resultBitmap.getHeight() - bitmapSlate.getHeight()) / 2, mBitmapPaint);
        return resultBitmap;
    }

    @Override
    public int getWarningTextId() {
        return -1;
    }

    @Override
    public boolean isActionPresentForSteerType(Action i_Action, SteerType i_SteerType) {
        return true;
    }

    @Override
    public boolean isInCalendarDay() {
        return true;
    }

    @Override
    public boolean isInActionGroup() {
        return true;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isAmbiance) {
        return null;
    }

}
