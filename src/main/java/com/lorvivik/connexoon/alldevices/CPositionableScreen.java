/*
 * Adapts a positionable screen to the app's device interfaces in two variants. When the
 * controllable type string names the vertical interior blind component, it uses an interior view
 * and images with an "_interior" suffix; otherwise it uses the standard screen view and images.
 * Images are looked up by closure position as for the shutters, and on the Zigbee protocol
 * positions of 92 and above are drawn as 100 with a white "z" painted near the top-right corner.
 * update accepts either view variant, reads its percentage and stores it as a labelled closure
 * command, while getCurrentAction turns the live position into a closure-or-open/close command.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.PositionableScreen;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.Protocol;
import com.drarefen.epos.utils.DeviceStateUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.views.PositionabelScreen.PositionableScreenGenericView;
import com.lorvivik.connexoon.alldevices.views.PositionabelScreen.PositionableScreenInteriorView;
import com.lorvivik.connexoon.alldevices.views.PositionabelScreen.PositionableScreenView;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;

import org.json.JSONObject;

public class CPositionableScreen extends PositionableScreen implements CDevice, CAmbianceDevice
{
    public CPositionableScreen(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Compares the controllable string, ignoring case, with the interior blind component type.
     * Null or empty strings return false before equalsIgnoreCase is reached.
     */
    public static boolean IsInteriorBlindSonesse40(String controllableString) {
        return (!TextUtils.isEmpty(controllableString))
                && controllableString.equalsIgnoreCase("io:VerticalInteriorBlindGenericIOComponent");
    }

    @Override
    public Bitmap createImageToShow()
    {
        return createImageToShowForAction(null);
    }

    @Override
    public Bitmap createImageToShowForAction(Action action)
    {
        int currentClosurePosition = (action == null) ? getCurrentClosurePosition() : getClosurePositionFromAction(action);

        boolean onZigbee = isProtocol(Protocol.ZIGBEE);
        // On Zigbee, positions from 92 upward are drawn with the image for 100, so 95 looks fully
        // closed. Other protocols keep the exact position.
        if(onZigbee && currentClosurePosition >= 92)
        {
            currentClosurePosition = 100;
        }

        // The interior variant appends "_interior" to the default resource name, which selects a
        // separate image set; the Zigbee flag is passed on for the overlay.
        return IsInteriorBlindSonesse40(getControllable())
                ? getImageForPosition(DeviceImageHelper.getDeviceDefaultResourceName(this) + "_interior", currentClosurePosition, onZigbee)
                : getImageForPosition(DeviceImageHelper.getDeviceDefaultResourceName(this), currentClosurePosition, onZigbee);
    }

    @Override
    public View getControlViewForAction(Context context, Action action, SteerType steerType)
    {
        // The view type follows the same variant test as the images, and update accepts only these
        // two view classes.
        if (IsInteriorBlindSonesse40(getControllable()))
        {
            PositionableScreenInteriorView positionableScreenInteriorView = new PositionableScreenInteriorView(context);
            return positionableScreenInteriorView.initializeWithAction(this, action, steerType);
        }
        else
        {
            PositionableScreenView positionableScreenView = new PositionableScreenView(context);
            return positionableScreenView.initializeWithAction(this, action, steerType);
        }
    }

    @Override
    public Action getCurrentAction()
    {
        // An unknown position of -1 yields no action.
        if (getCurrentClosurePosition() == -1) return null;

        ArrayList<com.drarefen.epos.models.Command> commands = new ArrayList<com.drarefen.epos.models.Command>();
        // Every known position uses the closure-or-open/close command, including 100.
        commands.add(DeviceCommandUtils.getCommandForClosureOrOpenClose(getCurrentClosurePosition()));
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
        return new DSDefault();
    }

    @Override
    public String getActionName(Action action, boolean withUserName)
    {
        int closurePosition = getClosurePositionFromAction(action);
        String driverLabel = getCommandLabel(closurePosition);
        return DeviceHelper.getLabelForDeviceView(this, driverLabel, withUserName);
    }

    @Override
    public void update(DeviceView deviceView)
    {
        // Any view that is not a PositionableScreenView is cast to the interior view, so other
        // DeviceView types throw ClassCastException. Both views share the generic type used below.
        PositionableScreenGenericView positionableRollerShutterViewNew = deviceView instanceof PositionableScreenView ? (PositionableScreenView) deviceView : (PositionableScreenInteriorView) deviceView;

        // The view's percentage is the closure position, so 60 yields the set-at label for 60 and
        // stores 60.
        int position = positionableRollerShutterViewNew.getPositionPercent();
        String driverLabel = getCommandLabel(position);
        String label = DeviceHelper.getLabelForDeviceView(this, driverLabel);
        setClosurePosition(positionableRollerShutterViewNew.getPositionPercent(), label);
    }

    /**
     * 100 and 0 map to the fixed close and open strings, and other values fill ${pos} in the
     * set-at template. This relies on the static application context being set.
     */
    public static String getCommandLabel(int position)
    {
        if (position == 100)
        {
            int id = R.string.vendor_common_common_js_commands_motor_close;
            return Connexoon.CONTEXT.getResources().getString(id);
        }
        else if (position == 0)
        {
            int id = R.string.vendor_common_common_js_commands_motor_open;
            return Connexoon.CONTEXT.getResources().getString(id);
        }
        else
        {
            int id = R.string.vendor_common_common_js_commands_motor_setat;
            String driverLabel = Connexoon.CONTEXT.getResources().getString(id);
            return driverLabel.replace("${pos}", "" + position);
        }
    }

    public static Bitmap getImageForPosition(String resourceName, int position, boolean onZigBee)
    {
        // -1 becomes 50 before mapping, as in the shutter image lookups.
        String targetResourceName = resourceName + "_" + DeviceStateUtils.getValueForDeviceStateValue((position == -1) ? 50 : position);
        Bitmap bitmap = DeviceImageHelper.getBitmapForResourceName(targetResourceName);

        if (onZigBee)
        {
            Resources r = Connexoon.CONTEXT.getResources();
            float px = r.getDisplayMetrics().density;
            // The loaded image is copied into a mutable bitmap in the helper's config, so the
            // overlay is drawn on the copy rather than on the bitmap the helper returned.
            bitmap = bitmap.copy(DeviceImageHelper.BITMAP_CONFIG, true);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            // Sizes scale with display density: the text is 12 density-independent pixels, so at a
            // density of 2.0 it is 24 px.
            paint.setTextSize(12.0f * px);
            Rect textBounds = new Rect();
            String label = "z";
            paint.getTextBounds(label, 0, label.length(), textBounds);
            // The measured text width places the "z" with its right edge about 2 dp inside the
            // canvas's right side, and its baseline sits 10 dp from the top.
            canvas.drawText("z", canvas.getWidth() - textBounds.width() - 2.0f * px, 10.0f * px, paint);
        }
        return bitmap;
    }

    @Override
    public boolean isInCalendarDay()
    {
        return true;
    }

    @Override
    public boolean isInActionGroup()
    {
        return true;
    }

    @Override
    public int getWarningTextId() {
        // Returns -1 rather than a string resource id.
        return -1;
    }

    @Override
    public boolean isActionPresentForSteerType(Action action, SteerType steerType) {
        return true;
    }

    @Override
    public Action getDefaultActionForAmbiance(CEnums.AmbianceType ambianceType, boolean isDeviceDefault)
    {
        // Returns null for every ambiance type and default flag.
        return null;
    }
}
