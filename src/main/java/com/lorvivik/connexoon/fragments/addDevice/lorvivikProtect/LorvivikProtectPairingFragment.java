/*
 * Shows an animated discovery screen and asks LorvivikProtectConfigurator for sites. It then
 * replaces itself with whichever comes first: the site list on success, or an empty
 * LorvivikProtectDeviceAddedFragment after 15 seconds. The isHandled flag stops the timeout from
 * acting once a result has been used. onDestroyView detaches the listener and cancels pending
 * Runnables so neither fires on a torn-down view.
 */
package com.lorvivik.connexoon.fragments.addDevice.lorvivikProtect;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.drarefen.epos.configurator.LorvivikProtectConfigurator;
import com.drarefen.epos.listeners.LorvivikProtectConfiguratorGatewaysListener;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.EPLorvivikProtectSite;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.addDevice.ConnexoonDeviceNormalFragment;
import com.lorvivik.connexoon.utils.AnimationUtils;

import java.util.List;

/**
 * Discovers Lorvivik Protect sites and opens the site list, or the added-devices screen with no
 * devices after a timeout.
 */
public class LorvivikProtectPairingFragment extends ConnexoonDeviceNormalFragment implements View.OnClickListener, LorvivikProtectConfiguratorGatewaysListener {

    private Handler mHandler = new Handler();
    /**
     * Set by whichever path replaces the screen first; the timeout Runnable checks it and returns
     * early.
     */
    private boolean isHandled = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.config_protocol_othersomfy_workflow_js_workflowtitle_pairing_galtalor);
        forceSetStep(2);
        setDescription(R.string.config_protocol_othersomfy_workflow_js_opendoors_discoverdoorlockdescription);
        hideButtons();
        setImage(R.drawable.sl_discover_somfyprotect);
        getImageView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
        // The timeout is scheduled before discovery starts, so a discovery that never reports
        // still leaves this screen after 15000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHandled)
                    return;
                isHandled = true;
                // No URLs are given, so the next screen shows its "no new devices" text.
                final LorvivikProtectDeviceAddedFragment candidateFragment = new LorvivikProtectDeviceAddedFragment();
                replaceFragment(candidateFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            }
        }, 15000);
        LorvivikProtectConfigurator.getInstance().startDiscoverGateways(this);
    }

    @Override
    public void onLorvivikProtectSitesDiscoveredSuccess(List<EPLorvivikProtectSite> sites) {
        goToNext(sites);

    }

    @Override
    public void onLorvivikProtectSitesDiscoveredError(EPError ePError) {
        // An error unwinds this screen alone, without a message.
        popAll(1);
    }

    @Override
    public void onDestroyView() {
        LorvivikProtectConfigurator.getInstance().unregisterDiscoverGatewaysListener(this);
        // Clears the timeout and any posted goToNext Runnable.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void goToNext(final List<EPLorvivikProtectSite> sites) {
        // Posted rather than run directly, so the replacement happens on the Handler's looper.
        // isHandled is set inside the Runnable, after which a pending timeout returns without
        // acting.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isHandled = true;
                LorvivikProtectSitesFragment candidateFragment = new LorvivikProtectSitesFragment();
                candidateFragment.setSites(sites);
                replaceFragment(candidateFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
