/*
 * Starts OpenDoors discovery with stored credentials. It then moves to OpenDoorsCandidateFragment
 * with the result, opens a timeout-mode candidate screen, or goes back one screen.
 * setLoginAndPassword must be called before onActivityCreated, and empty credentials unwind at
 * once. When a DoorLock UI class is known, discovered candidates are filtered against installed
 * devices. An empty filtered list and the 20-second timeout both open the candidate screen in
 * timeout mode. The isHandled flag keeps the timeout from acting once a result has been used, and
 * onDestroyView cancels posted Runnables and detaches the configurator listener.
 */
package com.lorvivik.connexoon.fragments.addDevice.opendoors;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drarefen.epos.configurator.OpenDoorsConfigurator;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.listeners.OpenDoorsConfiguratorListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.UiClassManager;
import com.drarefen.epos.models.OpenDoorsDeviceCandidate;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.addDevice.ConnexoonDeviceNormalFragment;
import com.lorvivik.connexoon.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class OpenDoorsPairingFragment extends ConnexoonDeviceNormalFragment implements View.OnClickListener, OpenDoorsConfiguratorListener {

    private String mLogin;
    private String mPassword;
    private Button mCancel;
    private Handler mHandler = new Handler();
    private Button mOk;
    private boolean isHandled = false;

    /**
     * Only stores the values; they are read once, when onActivityCreated starts discovery.
     */
    public void setLoginAndPassword(final String login, final String password) {
        mLogin = login;
        mPassword = password;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.config_protocol_othersomfy_workflow_js_workflowtitle_pairing_opendoors);
        forceSetStep(2);
        setDescription(R.string.config_protocol_othersomfy_workflow_js_opendoors_discoverdoorlockdescription);
        hideButtons();
        setImage(R.drawable.sl_discover_opendpors);
        getImageView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
        // Acts only if no result has set isHandled within 20000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isHandled) {
                    final OpenDoorsCandidateFragment candidateFragment = new OpenDoorsCandidateFragment();
                    candidateFragment.isTimeOut(true);
                    replaceFragment(candidateFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                }
            }
        }, 20000);
        // The timeout is posted before this check, so on this early exit it stays pending until
        // the view is destroyed.
        if (TextUtils.isEmpty(mLogin) || TextUtils.isEmpty(mPassword))
            popAll(1);
        else
            OpenDoorsConfigurator.getInstance().startDiscoverWithLoginAndPassword(mLogin, mPassword, "", true, true, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        // Called here as well as in each callback, so leaving mid-discovery detaches the listener
        // even when no callback has arrived.
        OpenDoorsConfigurator.getInstance().unregisterListener();
    }

    @Override
    public void deviceDiscoverSuccess(final List<OpenDoorsDeviceCandidate> candidates) {
        // Detached before the result is handled, as in deviceDiscoverFailed.
        OpenDoorsConfigurator.getInstance().unregisterListener();
        final List<OpenDoorsDeviceCandidate> noAddedDevices = removeAlreadyAddedDevices(candidates);
        // Unlike goToNext, this branch replaces the screen directly and cancels the pending
        // timeout itself.
        if (noAddedDevices.size() == 0) {
            isHandled = true;
            mHandler.removeCallbacksAndMessages(null);
            OpenDoorsCandidateFragment candidateFragment = new OpenDoorsCandidateFragment();
            candidateFragment.isTimeOut(true);
            replaceFragment(candidateFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        } else {
            // The filtered list is passed on, so already installed devices do not appear on the
            // next screen.
            goToNext(noAddedDevices);
        }
    }

    private void goToNext(final List<OpenDoorsDeviceCandidate> candidates) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isHandled = true;
                OpenDoorsCandidateFragment candidateFragment = new OpenDoorsCandidateFragment();
                candidateFragment.setCandidates(candidates);
                replaceFragment(candidateFragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            }
        });
    }

    @Override
    public void deviceDiscoverFailed(final String message, String errorCode) {
        OpenDoorsConfigurator.getInstance().unregisterListener();
        if(!TextUtils.isEmpty(errorCode)) {
            // The code is lower-cased and appended to a fixed prefix; an errorCode of BAD_LOGIN,
            // for example, gives config_protocol_othersomfy_workflow_js_opendoors_bad_login.
            final String errorType = "config_protocol_othersomfy_workflow_js_opendoors_" + errorCode.toLowerCase();
            int id = getResources().getIdentifier(errorType, "string", Connexoon.PACKAGE_NAME);
            // The looked-up id is used only as a test for the toast. getIdentifier returns 0 when
            // no such string exists, and then no toast appears.
            if(id != 0) {
                Toast.makeText(getActivity(), R.string.config_protocol_othersomfy_workflow_js_opendoors_authentication_failed, Toast.LENGTH_SHORT).show();
            }
            // Any non-empty errorCode unwinds one screen, whether or not a toast was shown.
            popAll(1);
        } else {
            // With no errorCode, the candidate screen opens with a null list and without timeout
            // mode.
            goToNext(null);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void deviceDiscoverFinish(final List<String> succeedUrls) {
    }

    private List<OpenDoorsDeviceCandidate> removeAlreadyAddedDevices(List<OpenDoorsDeviceCandidate> candidates) {
        // Without a DoorLock UI class, the candidates are returned as given, with no filtering or
        // de-duplication.
        boolean isLockExist = UiClassManager.getInstance().getUiClassByName("DoorLock") != null;
        if(!isLockExist)
            return candidates;
        List<OpenDoorsDeviceCandidate> canddiateList = new ArrayList<OpenDoorsDeviceCandidate>();
        // A snapshot copy, so the nested loop walks a fixed list.
        List<Device> addedDevices = new ArrayList<>(DeviceManager.getInstance().getDevices());
        for (OpenDoorsDeviceCandidate candidate : candidates) {
            boolean notAdded = true;
            for (Device addedDevice : addedDevices) {
                // Addresses are compared case-insensitively with each device node; a candidate
                // with an empty address never matches and is kept.
                if (!TextUtils.isEmpty(candidate.getDeviceAddress()) && candidate.getDeviceAddress().equalsIgnoreCase(addedDevice.getDeviceNode())) {
                    notAdded = false;
                    break;
                }
            }
            // contains uses the candidate's equals, so repeats in the input appear once in the
            // result.
            if (notAdded && !canddiateList.contains(candidate)) {
                canddiateList.add(candidate);
            }
        }
        return canddiateList;
    }
}
