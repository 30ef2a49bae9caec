package com.lorvivik.connexoon.fragments.settings;

import android.os.Bundle;
import android.view.View;

import com.drarefen.epos.configurator.IOConfigurator;
import com.drarefen.epos.listeners.IOConfiguratorPairingListener;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.connexoon.utils.AnimationUtils;

import java.util.List;

/**
 * The first steps of an io key workflow, one instance per step on the back stack. SEND and RECEIVE: what will happen,
 * what to do on the remote control, then the transfer, whose result SettingsStepFourFragment shows. GENERATE: what
 * will happen, then the new key, whose result shows here.
 */
public class SettingsStepOneFragment extends SettingsAlphaFragment implements IOConfiguratorPairingListener {

    /** One array per step, indexed like CEnums.SystemIoType; -1 where the type has no such step. */
    private static final int[][] images = {
            {R.drawable.icon_remote_key, R.drawable.ic_round_blue_key, R.drawable.icon_remote_key},
            {R.drawable.icon_two_way_remote, R.drawable.ic_round_blue_key, R.drawable.icon_remote_key},
            {R.drawable.icon_send_key_ok, -1, R.drawable.icon_remote_transfert_key_ok}};
    private static final int[][] descriptions = {
            {R.string.connexoon_config_io_send_key_disclaimer, R.string.connexoon_config_io_generate_key_disclaimer,
                    R.string.connexoon_config_io_receive_key_disclaimer},
            {R.string.app_settings_systemio_send_step2, R.string.app_settings_systemio_generate_working,
                    R.string.config_protocol_io_workflow_js_stepprog_presskeyio},
            {R.string.app_settings_systemio_send_working, -1, R.string.app_settings_systemio_receive_working}};

    /** true while no request runs: a late answer is then ignored. */
    private boolean isDone = true;
    private boolean isSuccess = false;

    /** For the system's re-creation: SettingsAlphaFragment takes the type and step back from the saved state. */
    public SettingsStepOneFragment() {
    }

    public SettingsStepOneFragment(CEnums.SystemIoType type) {
        this(type, 1);
    }

    private SettingsStepOneFragment(CEnums.SystemIoType type, int step) {
        super(type, images[step - 1], descriptions[step - 1], step);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A re-created request step sends no second request: its OK sends it again.
        if (isRequestStep() && savedInstanceState == null) {
            start();
        }
    }

    /** The last step of a workflow sends its request: the second one for GENERATE, the third for the others. */
    private boolean isRequestStep() {
        return mStep == (mType == CEnums.SystemIoType.GENERATE ? 2 : 3);
    }

    private void start() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (gateway == null) {
            return;
        }
        getOkButton().setVisibility(View.INVISIBLE);
        getCancelButton().setVisibility(View.INVISIBLE);
        setImageAndDescription(images[mStep - 1][mType.ordinal()], descriptions[mStep - 1][mType.ordinal()]);
        getImageView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
        isDone = false;
        switch (mType) {
            case SEND:
                IOConfigurator.getInstance().startSendSystemKey(gateway.getGateWayId(), this);
                break;
            case GENERATE:
                IOConfigurator.getInstance().startRevertToKey(gateway.getGateWayId(), this);
                break;
            case RECEIVE:
                IOConfigurator.getInstance().startPropagateTransferKey(gateway.getGateWayId(), false, false, this);
                break;
        }
    }

    @Override
    public void onOkPressed() {
        if (!isRequestStep()) {
            replaceFragment(new SettingsStepOneFragment(mType, mStep + 1), true,
                    FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        } else if (isSuccess) {
            popAll(mStep);
        } else {
            start();
        }
    }

    @Override
    protected void onCancelPressed() {
        popAll(mStep);
    }

    private void showResult(boolean success) {
        if (isDone || !isVisible()) {
            return;
        }
        isDone = true;
        getImageView().clearAnimation();
        if (mType != CEnums.SystemIoType.GENERATE) {
            replaceFragment(new SettingsStepFourFragment(mType, success, false), true,
                    FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            return;
        }
        isSuccess = success;
        getOkButton().setVisibility(View.VISIBLE);
        if (success) {
            setImageAndDescription(R.drawable.ic_round_blue_key, R.string.app_settings_systemio_generate_ok);
            getOkButton().setText(R.string.config_common_js_ok);
        } else {
            setImageAndDescription(R.drawable.icon_send_key_ko, R.string.app_settings_systemio_generate_ko);
            getOkButton().setText(R.string.tahoma_common_js_restart);
            getCancelButton().setText(R.string.tahoma_common_js_abort);
            getCancelButton().setBackgroundResource(R.drawable.btn_orange);
            getCancelButton().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSendSystemKeySuccess() {
        showResult(true);
    }

    @Override
    public void onSendSystemKeyError(String errorMessage) {
        showResult(false);
    }

    @Override
    public void onPropagateTransferKeySuccess() {
        showResult(true);
    }

    @Override
    public void onPropagateTransferKeyFail(String errorMessage) {
        showResult(false);
    }

    @Override
    public void onRevertToKeySuccess() {
        showResult(true);
    }

    @Override
    public void onRevertToKeyError(String errorMessage) {
        showResult(false);
    }

    @Override
    public void onDiscoverActuactorsSuccess(List<String> actuators) {
    }

    @Override
    public void onDiscoverActuactorsFail(String errorMessage) {
    }
}
