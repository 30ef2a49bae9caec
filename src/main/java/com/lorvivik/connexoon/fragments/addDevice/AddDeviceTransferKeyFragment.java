/*
 * Runs the io-homecontrol key transfer for a new device and shows its progress and result.
 * onActivityCreated starts the transfer through init only when the caller has cleared the static
 * isPop flag. init calls IOConfigurator.startPropagateTransferKey with this fragment as listener.
 * The propagate success and fail callbacks record the outcome once, guarded by isDone, and
 * setResult then redraws the image and buttons. OK then either moves on to
 * AddDeviceIOConfigFragment with the next step number or restarts the transfer, and Cancel after a
 * failure calls popAll.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.epos.configurator.IOConfigurator;
import com.drarefen.epos.listeners.IOConfiguratorPairingListener;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.utils.AnimationUtils;

import java.util.List;

public class AddDeviceTransferKeyFragment extends ConnexoonDeviceNormalFragment implements IOConfiguratorPairingListener {
    /**
     * Static, so a value set through isPop on one instance applies to any instance. True means the
     * next onActivityCreated shows the screen without starting a transfer. onDestroyView sets it
     * back to true, so a view recreated from the back stack does not start a second transfer.
     */
    private static boolean isPop = true;
    public static final String TAG = AddDeviceTransferKeyFragment.class.getSimpleName();
    private final int discoverDrawable = R.drawable.icon_discover_io_no_key;
    private final int discoverDrawableWithoutKey = R.drawable.icon_discover_io_no_key;
    private final int failureNoKey = R.drawable.icon_discover_io_ko;
    private final int failureNoKeyWithoutKey = R.drawable.icon_discover_io_no_key_ko;
    private final int failureTwoway = R.drawable.icon_remote_transfert_key_ko;
    /**
     * True whenever no transfer result is awaited. It starts true so that callbacks arriving
     * before init are ignored. It becomes false once a transfer starts and true again on the first
     * result, so a repeated callback changes nothing.
     */
    private boolean isDone = true;
    private boolean isSuccess = false;
    /**
     * Step number shown on this screen; the next screen and popAll receive mStep + 1, which is 4
     * with the default of 3.
     */
    private int mStep = 3;
    private int messageFailure = R.string.config_protocol_io_workflow_js_stepkeytransfer_ko;
    private int messageSuccess = R.string.config_protocol_io_workflow_js_stepkeytransfer_ok;
    private int messageTransfering = R.string.config_protocol_io_workflow_js_stepkeytransfer_working;
    private final int successTwoway = R.drawable.icon_remote_transfert_key_ok;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.mStep = getArguments().getInt("step", 3);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void isPop(boolean pop) {
        isPop = pop;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.config_protocol_io_workflow_js_workflowtitle_actuator);
        setStep(this.mStep);
        if (isPop) {
            return;
        }
        init();
    }

    private void init() {
        hideButtons();
        setDescription(this.messageTransfering);
        if (this.deviceType == ConnexoonAddDeviceFragment.DeviceType.HUE) {
            setImage(this.discoverDrawable);
        } else {
            setImage(this.discoverDrawableWithoutKey);
        }
        getImageView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
        // Without a gateway no transfer is started and isDone keeps its value.
        Gateway gw = getGateway();
        if (gw != null) {
            IOConfigurator.getInstance().startPropagateTransferKey(gw.getGateWayId(), false, true, this);
            this.isDone = false;
        }
    }

    @Override
    public void onDestroyView() {
        isPop = true;
        super.onDestroyView();
    }

    @Override
    protected void onOkClicked() {
        // After success OK continues to configuration; after a failure OK is the restart button
        // set up by setResult and runs init again.
        if (this.isSuccess) {
            Bundle args = new Bundle();
            args.putString("deviceType", ConnexoonAddDeviceFragment.DeviceType.fromState(this.deviceType));
            args.putInt("step", this.mStep + 1);
            AddDeviceIOConfigFragment frag = new AddDeviceIOConfigFragment();
            frag.setArguments(args);
            frag.isPop(false);
            replaceFragment(frag, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            return;
        }
        init();
    }

    @Override
    protected void onCancelClicked() {
        // After a failure Cancel is the abort button and calls popAll with mStep + 1. After
        // success the default cancel handling runs, although setResult hides that button.
        if (!this.isSuccess) {
            popAll(this.mStep + 1);
        } else {
            super.onCancelClicked();
        }
    }

    private void setResult() {
        getOkButton().setVisibility(View.VISIBLE);
        getImageView().clearAnimation();
        int drawable = -1;
        int drawableFailure = -1;
        // Only TWO_WAY sets a success description, and ONE_WAY reuses the two-way success image.
        // NO_WAY, SENSOR and any unlisted type such as HUE keep -1 as the success image, and an
        // unlisted type also keeps -1 for failure.
        switch (this.deviceType) {
            case TWO_WAY:
                drawable = this.successTwoway;
                drawableFailure = this.failureTwoway;
                setDescription(this.messageSuccess);
                break;
            case ONE_WAY:
                drawable = this.successTwoway;
                drawableFailure = this.failureNoKeyWithoutKey;
                break;
            case NO_WAY:
                drawableFailure = this.failureNoKey;
                break;
            case SENSOR:
                drawableFailure = this.failureNoKeyWithoutKey;
                break;
        }
        if (this.isSuccess) {
            setImage(drawable);
            getCancelButton().setVisibility(View.GONE);
            getOkButton().setText(R.string.tahoma_common_js_continue);
            return;
        }
        setImage(drawableFailure);
        setDescription(R.string.config_protocol_io_workflow_js_error_keytransferfailed);
        getOkButton().setText(R.string.tahoma_common_js_restart);
        getCancelButton().setText(R.string.tahoma_common_js_abort);
        getCancelButton().setBackgroundResource(R.drawable.btn_orange);
        getCancelButton().setVisibility(View.VISIBLE);
    }

    /**
     * The other pairing callbacks are left empty; this screen reacts only to the two
     * propagate-transfer-key results.
     */
    public void onSendSystemKeySuccess() {
    }

    public void onSendSystemKeyError(String errorMessage) {
    }

    public void onDiscoverActuactorsSuccess(List<String> actuators) {
    }

    public void onDiscoverActuactorsFail(String errorMessage) {
    }

    public void onPropagateTransferKeySuccess() {
        if (!this.isDone) {
            Log.d(TAG, "transfer key success");
            this.isSuccess = true;
            setResult();
            this.isDone = true;
        }
    }

    /**
     * The log line runs even when the result is then ignored because isDone is already true.
     */
    public void onPropagateTransferKeyFail(String errorMessage) {
        Log.d(TAG, "transfer key failed");
        if (!this.isDone) {
            this.isSuccess = false;
            setResult();
            this.isDone = true;
        }
    }

    public void onRevertToKeySuccess() {
    }

    public void onRevertToKeyError(String errorMessage) {
    }
}
