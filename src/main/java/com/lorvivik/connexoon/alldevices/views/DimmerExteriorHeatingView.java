/*
 * Shows an exterior heater image with an arc widget for picking a level, and turns that level into
 * a single level command. initializeWithAction places the arc at the device's current level or at
 * the action's level. Each intensity change from the widget swaps the heater image and notifies
 * the parent of the touch. getCommand and getLabelActionGroup both read the level from the widget
 * when they are called.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CDimmerExteriorHeating;
import com.lorvivik.connexoon.alldevices.widgets.DimmerExteriorHeatingWidget;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;

/**
 * Exterior heating dimmer view: heating image with an arc to choose the level
 */
public class DimmerExteriorHeatingView extends PercentRelativeLayout implements DeviceView, DimmerExteriorHeatingWidget.OnIntensityChangeListener {

    private DimmerExteriorHeatingWidget widget; // the arc that will be used to choose the level
    private ImageView imageView; // the fake radiator image
    private SteerType steerType;
    private boolean atInit = false;
    private float density = 0;

    private static final int WIDHT_DP = 290; // Width in Dp
    private static final int HEIGHT_DP = 252; // Height in Dp

    public DimmerExteriorHeatingView(Context context) {
        super(context);
        init();
    }

    private void init() {

        density = getResources().getDisplayMetrics().density;

        // The 290 x 252 dp size in pixels, e.g. 580 x 504 px at density 2.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (WIDHT_DP * density), (int) (HEIGHT_DP * density));
        setLayoutParams(params);

        View.inflate(getContext(), R.layout.device_dimmer_exterior_heating, this);
        widget = findViewById(R.id.dimmer_widget);
        imageView = findViewById(R.id.dimmer);
        imageView.setImageResource(R.drawable.view_exterior_heating_100);
        widget.setOnIntensityChangeListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Top and bottom padding is half of one sixth of the height, with integer division first;
        // a height of 504 gives 504 / 6 = 84, times 0.5 = 42.
        float height = ((MeasureSpec.getSize(heightMeasureSpec)) / 6) * 0.5f;
        // Left padding is two ninths of the width, truncated before doubling; a width of 580 gives
        // 580 / 9 = 64, times 2 = 128.
        float width = ((MeasureSpec.getSize(widthMeasureSpec)) / 9) * 2f;
        imageView.setPadding((int) width, (int) height, 0, (int) height);
    }

    @Override
    public void clear() {

    }

    @Override
    public void consumeFirstTouch(boolean consume) {
        // nothing to do here, this view does not need this param
    }


    @Override
    public View initializeWithAction(Device device, Action action, SteerType steer) {
        // The device must be a CDimmerExteriorHeating, or the cast throws.
        CDimmerExteriorHeating cDimmer = (CDimmerExteriorHeating) device;
        steerType = steer;
        // Without an action, the arc starts at the device's current level.
        widget.setPathFromPosition(action == null ? cDimmer.getCurrentLevel() : cDimmer.getLevelFromAction(action));
        return this;
    }

    @Override
    public String getLabelActionGroup() {
        // There could be several action depending on the device level position
        switch (widget.getLevel()) {
            // Level 100 takes the onoff_off string and level 0 the onoff_on string; any other
            // level fills ${intensity} in the setat string.
            case 100:
                return getResources().getString(R.string.vendor_common_common_js_commands_onoff_off);
            case 0:
                return getResources().getString(R.string.vendor_common_common_js_commands_onoff_on);
            default:
                return getResources().getString(R.string.vendor_common_common_js_commands_onoff_setat).replace("${intensity}", "" + Math.round(widget.getLevel()));
        }
    }

    @Override
    public ArrayList<Command> getCommand() {
        // Always returns one command, with no check for whether the user touched the arc.
        ArrayList<Command> cmds = new ArrayList<>(1);
        Command cmd = DeviceCommandUtils.getCommandForLevel(widget.getLevel());
        cmds.add(cmd);
        return cmds;
    }

    public int getLevel() {
        return widget.getLevel();
    }

    @Override
    public void onIntensityChange(int intensity) {
        int imageBG;

        // There are only three images: 0 and 100 have their own, and every level in between uses
        // the 50 image.
        if (intensity == 0)
            imageBG = R.drawable.view_exterior_heating_0;
        else if(intensity == 100)
            imageBG = R.drawable.view_exterior_heating_100;
        else
            imageBG = R.drawable.view_exterior_heating_50;

        imageView.setImageResource(imageBG);
        // The parent must be a TouchLinearLayout, or the cast throws.
        DeviceHelper.setTouchNotify((TouchLinearLayout) getParent());
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        // nothing to do here, this view does not need this param
    }

}
