/*
 * Shows a toggle tile that turns the current gateway's automatic scenario launching on or off, and
 * opens the time-protection editor from the edit action. When the activity is created, the
 * fragment registers as a gateway listener and sets the toggle from whether the gateway reports
 * the "SCENARIO_AUTO_LAUNCHING" function. A tap sends an activation request and shows a progress
 * dialog that cannot be cancelled. That dialog closes only when a gateway event or sync-failure
 * callback is posted through the handler. The listener registered in onActivityCreated is removed
 * in onDestroyView.
 */
package com.lorvivik.connexoon_window.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.provider.gateway.EPGatewayRequest;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonSensorFragment;
import com.lorvivik.connexoon.ui.external.togglebutton.ToggleButton;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.fragments.timeprotection.TimeProtection;
import com.lorvivik.drarefen.BoxUpdateManager;

public class TimeFragment extends ConnexoonSensorFragment implements GatewayManagerListener {
    /**
     * Created with the looper of the thread that builds the fragment, so both gateway callbacks do
     * their dialog and toggle work on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced on each setActivated call that reaches the request, and dismissed by either gateway
     * callback.
     */
    private Dialog progress;
    /**
     * Cached in onActivityCreated and null before then, which is why onGatewayEvent checks it.
     */
    private ToggleButton toggle;

    public TimeFragment() {

    }

    public TimeFragment(String title) {
        super(title, "tag_timer", R.drawable.sl_icon_proctection_time);
        this.setSensorBackground(R.drawable.sl_icon_protection_time_default);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this registration neither callback fires, and the progress dialog opened by
        // setActivated would never be dismissed.
        GatewayManager.getInstance().registerListener(this);

        this.toggle = this.getToggleButton();
        // The toggle is only switched on here; when the function is absent it keeps its default
        // state.
        if(isActivated()){
            toggle.toggleOn();
        }

        if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
            // Only dims the toggle; it stays clickable so that a tap can show the
            // blocked-by-update alert.
            toggle.setAlpha(0.5f);
        }
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
                    BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());

                } else {
                    // The toggle flips at once, before the gateway confirms, and its new state is
                    // sent; onGatewayEvent later resets it from the gateway's reported functions.
                    toggle.toggle(true);
                    setActivated(toggle.isToggleOn());
                }
            }
        });
    }

    @Override
    protected boolean deviceIsInstance(Device device) {
        // Returns false for every device, so no device counts as an instance of this tile.
        return false;
    }

    @Override
    protected void onDisableFence() {

    }

    @Override
    protected void onHomeEditClicked() {
        if (BoxUpdateManager.getInstance().blockDeviceControlOnly()) {
            BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());
        } else {
            Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
            // The editor opens only for a non-null gateway that reports itself up to date; a
            // missing or outdated gateway gets the no-gateway alert.
            if (gateway != null && gateway.isUpToDate()) {
                replaceFragment(new TimeProtection(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle("Connexoon");
                builder.setMessage(R.string.core_errors_js_configurationnogateway);
                builder.setNeutralButton(R.string.config_common_js_ok, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private boolean isActivated() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        // Treats the feature as off when there is no current gateway.
        return gateway != null ? gateway.haveFunction("SCENARIO_AUTO_LAUNCHING") : false;
    }

    private void setActivated(boolean activated) {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        String gateWayId = null;
        if (gateway != null) {
            gateWayId = gateway.getGateWayId();
        }
        // Without a gateway id the method returns before sending anything or showing the dialog,
        // so the already flipped toggle is not corrected until a later gateway event.
        if (StringUtils.isEmpty(gateWayId)) {
            return;
        }
        // The request is sent before the dialog is built; the dialog is closed only by the gateway
        // callbacks.
        EPGatewayRequest.updateWeekPlanningActivation(activated, gateWayId);
        progress = new Dialog(getActivity());
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent, so only the dial_prog layout is visible.
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progress.setContentView(R.layout.dial_prog);
        // Not cancellable, so the user cannot close it; only onGatewayEvent or
        // onGatewaySyncFailedEvent can.
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    public void onGatewayEvent() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != progress && progress.isShowing()) {
                    progress.dismiss();
                }
                //update toggle state
                if (null != toggle) {
                    // Resyncs the toggle with the gateway, correcting the state set by the tap
                    // when the change was not applied.
                    if (isActivated()) {
                        toggle.toggleOn();
                    } else {
                        toggle.toggleOff();
                    }
                }
            }
        });
    }

    @Override
    public void onGatewaySyncFailedEvent() {
        // On failure only the dialog is closed; the toggle keeps the state the tap gave it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != progress && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base teardown, which stops callbacks from touching this
        // fragment's dialog and toggle afterwards.
        GatewayManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }
}
