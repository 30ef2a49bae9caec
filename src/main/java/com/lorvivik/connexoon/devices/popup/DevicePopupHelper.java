/*
 * Builds the user-facing texts and dialogs shown when a device is under a priority lock. The lock
 * origin and priority level read from the Device pick a string resource, and gate and garage-door
 * classes get a separate text path. showLockOriginDialog then sets or clears the device's
 * forced-next-command flag depending on the button pressed. String lookups go through the static
 * Connexoon.CONTEXT, so that context must be set before any of these methods run.
 */
package com.lorvivik.connexoon.devices.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DiscreteGateWithPedestrianPosition;
import com.drarefen.epos.device.overkiz.DiscretePositionableGarageDoor;
import com.drarefen.epos.device.overkiz.PositionableGarageDoor;
import com.drarefen.epos.device.overkiz.PositionableGateWithPedestrianPosition;
import com.drarefen.epos.device.overkiz.PositionableSlidingGarageDoor;
import com.drarefen.epos.device.overkiz.SlidingDiscreteGateWithPedestrianPosition;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

public class DevicePopupHelper {

    /**
     * Returns null for a null device and for any gate or garage door, whose text comes from
     * getPopupTextForGarageOrGate instead. Otherwise the lock origin, refined by the priority
     * level, selects the message.
     */
    public static String getPopuMessageForLockState(Device device)
    {
        if (device == null)
        {
            return null;
        }
        if (DevicePopupHelper.isGarageOrGate(device))
        {
            return null;
        }

        EPOSDevicesStates.LockOrigin lockOrigin = device.getLockOrigin();
        int lockTimer = device.getLockTimer();
        final EPOSDevicesStates.PriorityLockLevelState priorityLockLevelState = device.getPriorityLockLevel();

        // The lock origin must be non-null here, because switching on a null enum throws
        // NullPointerException.
        switch (lockOrigin)
        {
            case LockOriginRain:
                return Connexoon.CONTEXT.getString(R.string.core_errors_js_protocolerrors_priority_lock__rain);

            case LockOriginLocalUser:
                // Only the exact timer value 7650 together with COMFORT_LEVEL_1 selects the
                // winddeadsensor text; every other local-user lock gets the generic local-user
                // text.
                if (lockTimer == 7650 && priorityLockLevelState == EPOSDevicesStates.PriorityLockLevelState.COMFORT_LEVEL_1)
                {
                    return Connexoon.CONTEXT.getString(R.string.tahoma_view_product_product_js_priorityoverride_winddeadsensor);
                }
                else
                    return Connexoon.CONTEXT.getString(R.string.core_errors_js_protocolerrors_priority_lock__local_user);

            case LockOriginWind:
                // USER_LEVEL_1 gives the protocol-error wind text; any other level gives the
                // priority-override wind text.
                if (priorityLockLevelState == EPOSDevicesStates.PriorityLockLevelState.USER_LEVEL_1)
                {
                    return Connexoon.CONTEXT.getString(R.string.core_errors_js_protocolerrors_priority_lock__wind);
                }
                else
                    return Connexoon.CONTEXT.getString(R.string.tahoma_view_product_product_js_priorityoverride_wind);
            case LockOriginUser:
                // Only USER_LEVEL_2 produces a message; any other level breaks out of the switch
                // and reaches the final return null.
                if (priorityLockLevelState == EPOSDevicesStates.PriorityLockLevelState.USER_LEVEL_2)
                    return Connexoon.CONTEXT.getString(R.string.tahoma_view_product_product_js_priorityoverride_localmode);
                break;

            default:
                return null;
        }

        return null;
    }

    /**
     * Returns true for instances of the six listed classes or their subclasses. A null device
     * returns false, because instanceof is false for null.
     */
    public static boolean isGarageOrGate(Device device)
    {
        if (device instanceof DiscreteGateWithPedestrianPosition)
        {
            return true;
        }
        else if (device instanceof DiscretePositionableGarageDoor)
        {
            return true;
        }
        else if (device instanceof PositionableGarageDoor)
        {
            return true;
        }
        else if (device instanceof PositionableGateWithPedestrianPosition)
        {
            return true;
        }
        else if (device instanceof PositionableSlidingGarageDoor)
        {
            return true;
        }
        else if (device instanceof SlidingDiscreteGateWithPedestrianPosition)
        {
            return true;
        }

        return false;
    }

    /**
     * Yields text only for a local-user lock at COMFORT_LEVEL_1; every other combination,
     * including a null device, returns null.
     */
    public static String getPopupTextForGarageOrGate(Device pDevice)
    {
        if (pDevice == null)
        {
            return null;
        }

        EPOSDevicesStates.LockOrigin lockOrigin = pDevice.getLockOrigin();
        EPOSDevicesStates.PriorityLockLevelState priorityLockLevelState = pDevice.getPriorityLockLevel();
        if (lockOrigin == EPOSDevicesStates.LockOrigin.LockOriginLocalUser && priorityLockLevelState == EPOSDevicesStates.PriorityLockLevelState.COMFORT_LEVEL_1)
        {
            return Connexoon.CONTEXT.getString(R.string.tahoma_view_product_product_js_priorityoverride_nosecuritydevice);
        }
        return null;
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show(). The device must be
     * non-null, and the listener must be non-null if Cancel can be pressed. Because the dialog is
     * cancelable, Back or an outside tap closes it without calling cancelNextForcedCommand or the
     * listener; only the Cancel button runs those.
     */
    public static Dialog showLockOriginDialog(final Context context, final Device device, String message, final IDevicePopupListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tahoma_view_product_product_js_priorityoverride_title);
        builder.setMessage(message);
        builder.setCancelable(true);
        // Forcing the next command is only offered for garages/gates or devices not locked by a timer
      if(DevicePopupHelper.isGarageOrGate(device) || !device.isLockedByTimer())
        {
            // When present, the OK button marks the device so its next command is sent as forced.
            builder.setPositiveButton(R.string.tahoma_common_js_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    device.setNextCommandIsForced();
                    dialog.cancel();
                }
            });
        }
        builder.setNegativeButton(R.string.tahoma_common_js_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The forced flag is cleared before the listener is told, so the listener already
                // sees the device back in its unforced state.
                device.cancelNextForcedCommand();
                listener.onCancelPressed();
                dialog.cancel();
            }
        });
        final Dialog dialog = builder.create();
        return dialog;
    }

    /**
     * Builds, without showing, a non-cancelable message dialog with fixed text whose only exit is
     * its Yes button.
     */
    public static Dialog getPergolaDialog( Context context) 
    {
    	final Dialog dialog = new Dialog(context);
		// It must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the dialog_device_popup layout's own
		// background is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_device_popup);
		dialog.setCancelable(false);
		Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        TextView textView = (TextView) dialog.findViewById(R.id.txt_dia);
        // With the No button hidden and setCancelable(false), Yes is the only way to close this
        // dialog.
        btnNo.setVisibility(View.GONE);
        textView.setText("Vous devez d'abord valider la position de la toile avant de la tendre");
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
		return dialog;
  	}

}
