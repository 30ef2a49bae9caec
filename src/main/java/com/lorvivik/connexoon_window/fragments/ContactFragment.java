/*
 * Home-screen page for a window contact sensor. The edit button opens the contact protection list,
 * but only when a current gateway exists and reports it is up to date; otherwise an OK-only alert
 * is shown. Turning protection on is checked first against the window detector states through
 * WindowProtectionHelper.
 */
package com.lorvivik.connexoon_window.fragments;

import android.app.AlertDialog;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.ContactSensor;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSensorFragment;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.fragments.ifthen.ContactProtectionList;
import com.lorvivik.connexoon_window.helper.WindowProtectionHelper;

public class ContactFragment extends ConnexoonSensorFragment
{
    public ContactFragment() { }

    public ContactFragment(String pTitle, String pDeviceUrl, int pIconResource)
    {
        super(pTitle, pDeviceUrl, pIconResource);
        // Replaces the default sensor background, which is why this call comes after the base
        // constructor has run.
        setSensorBackground(R.drawable.sl_icon_protection_contact_default);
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
        // Both conditions are required. A missing gateway or one that is not up to date shows the
        // alert instead, and its OK button has no listener, so it only closes the dialog.
        if ((lGateway != null) && lGateway.isUpToDate())
        {
            replaceFragment(new ContactProtectionList(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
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
        return (pDevice instanceof ContactSensor);
    }

    @Override
    protected boolean canProceedWithActivation(boolean pActivate)
    {
        // pActivate is the toggle's state before the tap: when on, the tap turns the protection off,
        // which follows the base rules. Turning it on is refused when the helper returns true for
        // this activity, the same check AmbianceFragment uses before turning window protection on.
        if (pActivate)
        {
            return super.canProceedWithActivation(pActivate);
        }
        else
        {
            return !WindowProtectionHelper.showDetectorsWithSatisfiedStates(getActivity());
        }
    }

    @Override
    protected void onDisableFence()
    {

    }
}
