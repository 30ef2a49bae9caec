/*
 * A placeholder device view that shows a centred error-title string. It produces an empty command
 * list and an empty label, and ignores touches and listeners.
 */
package com.lorvivik.connexoon.alldevices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;

public class EmptyDeviceView extends TextView implements DeviceView {

    public EmptyDeviceView(Context context) {
        super(context);
    }

    public EmptyDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void consumeFirstTouch(boolean consume) {
        // NOP
    }

    @Override
    public void clear() {

    }

    @Override
    public ArrayList<Command> getCommand() {
        // Empty rather than null, so callers can iterate it without a check.
        return new ArrayList<>(0);
    }

    @Override
    public void registerDeviceViewListener(IDeviceViewListener listener) {
        //NOP
    }

    @Override
    public View initializeWithAction(Device device, Action stateAction, SteerType steerType) {
        setText(R.string.core_errors_js_errorpopuptitle);
        setGravity(Gravity.CENTER);
        return this;
    }

    @Override
    public String getLabelActionGroup() {
        return "";
    }
}
