/*
 * Home-screen page for a luminance sensor. The edit button opens the light protection list when a
 * current gateway exists and is up to date; otherwise it shows an alert with only an OK button.
 * Unlike ContactFragment, it keeps the base activation rules unchanged.
 */
package com.lorvivik.connexoon_window.fragments;

import android.app.AlertDialog;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSensorFragment;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.fragments.ifthen.LightProtectionList;

public class LightFragment extends ConnexoonSensorFragment
{
    public LightFragment() { }

    public LightFragment(String pTitle, String pDeviceUrl, int pIconResource)
    {
        super(pTitle, pDeviceUrl, pIconResource);
        setSensorBackground(R.drawable.sl_icon_protection_sun_default);
    }

    @Override
    protected void onHomeEditClicked()
    {
        // A page built without a device URL, such as one created by the no-argument constructor,
        // does nothing on edit.
        if (mDeviceUrl == null)
        {
            return;
        }

        Gateway lGateway = GatewayManager.getInstance().getCurrentGateWay();
        // A missing gateway or one that is not up to date shows the alert instead, and its OK
        // button only closes the dialog.
        if ((lGateway != null) && lGateway.isUpToDate())
        {
            replaceFragment(new LightProtectionList(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        }
        else
        {
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(getContext());
            lBuilder.setTitle("Connexoon");
            lBuilder.setMessage(R.string.core_errors_js_configurationnogateway);
            lBuilder.setNeutralButton(R.string.config_common_js_ok, null);

            AlertDialog lDialog = lBuilder.create();
            lDialog.show();
        }
    }

    @Override
    protected boolean deviceIsInstance(Device pDevice)
    {
        // The base sensor page uses this test to pick out which devices belong to this page.
        return (pDevice instanceof LuminanceSensor);
    }

    @Override
    protected void onDisableFence()
    {

    }
}
