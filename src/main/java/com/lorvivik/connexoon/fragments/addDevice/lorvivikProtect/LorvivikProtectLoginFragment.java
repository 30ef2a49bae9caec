/*
 * Collects a login and password, asks LorvivikProtectConfigurator for a token, and moves on to
 * LorvivikProtectPairingFragment when the answer is a success. The OK button is enabled only while
 * both fields hold text, re-checked on each edit through the TextWatcher callbacks. While a
 * request is pending, the OK listener is detached and a progress dialog is shown. The token
 * callback dismisses the dialog, and on failure it re-attaches the listener and shows a
 * bad-credentials toast.
 */
package com.lorvivik.connexoon.fragments.addDevice.lorvivikProtect;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarefen.epos.configurator.LorvivikProtectConfigurator;
import com.drarefen.epos.listeners.LorvivikProtectConfiguratorListener;
import com.drarefen.epos.models.EPError;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;

/**
 * Collects Lorvivik Protect credentials and requests a token before the gateway discovery step.
 */
public class LorvivikProtectLoginFragment extends ConnexoonFragment implements View.OnClickListener, LorvivikProtectConfiguratorListener, TextWatcher {

    private EditText mLogin;
    private EditText mPassword;
    private Button mCancel;
    private Button mOk;
    @SuppressWarnings("unused")
    private TextView mText;
    private Dialog mProgress;
    /**
     * Used to post the configurator's answer as a Runnable, so the dialog and fragment changes run
     * on this Handler's looper rather than on the callback's thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_somfyprotect_login, container, false);
        mLogin = (EditText) v.findViewById(R.id.et_login);
        mPassword = (EditText) v.findViewById(R.id.et_password);
        mOk = (Button) v.findViewById(R.id.ok);
        mCancel = (Button) v.findViewById(R.id.cancel);
        mText = (TextView) v.findViewById(R.id.text);
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mPassword.setTypeface(Typeface.DEFAULT);
        mLogin.setMaxLines(1);
        mPassword.setMaxLines(1);
        mLogin.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        // Sets the initial button state; without it OK would keep its layout default until the
        // first edit.
        handleButtonState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok:
            if (validateAndNext()) {
                // Detaching the listener blocks a second token request while the first is pending;
                // only the failure branch of onGenerateTokenEvent re-attaches it.
                mOk.setOnClickListener(null);
            }
            break;
        case R.id.cancel:
            // Cancel unwinds two screens at once.
            popAll(2);
            break;
        default:
            break;
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        handleButtonState();
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    private void handleButtonState() {
        final String login = mLogin.getText().toString();
        final String password = mPassword.getText().toString();
        // Only a zero-length field counts as empty, so a field holding just a space still enables
        // OK.
        final boolean isEnabled = !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
        mOk.setEnabled(isEnabled);
    }

    private boolean validateAndNext() {
        final String login = mLogin.getText().toString();
        final String password = mPassword.getText().toString();
        // Returns false without sending a request when either field is empty, so onClick keeps the
        // listener attached.
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            mProgress = showProgress(getActivity());
            mProgress.show();
            LorvivikProtectConfigurator.getInstance().authenticateForTokenWithLogin(login, password, this);
            return true;
        }
        return false;
    }

    @Override
    public void onGenerateTokenEvent(final boolean isSuccess, EPError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before the activity check, so it closes even when the
                // screen is gone.
                if (mProgress != null)
                    mProgress.dismiss();
                // The screen was left (or made again) meanwhile: the answer has no screen to go to.
                if (getActivity() == null)
                    return;
                if (isSuccess) {
                    final LorvivikProtectPairingFragment fragment = new LorvivikProtectPairingFragment();
                    replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                } else {
                    // Re-attached only here; on success the screen is replaced instead.
                    mOk.setOnClickListener(LorvivikProtectLoginFragment.this);
                    Toast.makeText(getActivity(), R.string.tahoma_view_login_login_js_errors_bad_credentials, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only onGenerateTokenEvent drives this screen; the token values delivered here are ignored.
     */
    @Override
    public void onTokenEvent(boolean isSuccess, String accessToken, String refreshToken, EPError error) {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

}
