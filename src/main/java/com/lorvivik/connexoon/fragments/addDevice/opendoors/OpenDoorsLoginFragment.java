/*
 * Collects a login and password and passes them to OpenDoorsPairingFragment. The fragment is its
 * own TextWatcher for both fields, so every edit re-evaluates whether ok is enabled. Ok checks the
 * fields again and, if both are filled, hands over the credentials and replaces this screen with
 * the pairing one.
 */
package com.lorvivik.connexoon.fragments.addDevice.opendoors;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;

public class OpenDoorsLoginFragment extends ConnexoonFragment implements View.OnClickListener, TextWatcher {

    private EditText mLogin, mPassword;
    private Button mOk, mCancel;

    public OpenDoorsLoginFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opendoors_login, container, false);
        mLogin =(EditText) view.findViewById(R.id.et_login);
        mPassword = (EditText) view.findViewById(R.id.et_password);
        mOk =(Button) view.findViewById(R.id.ok);
        mCancel =(Button) view.findViewById(R.id.cancel);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mPassword.setTypeface(Typeface.DEFAULT);
        mLogin.setMaxLines(1);
        mPassword.setMaxLines(1);
        mLogin.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        // Run once here so ok starts disabled while the fields are empty, before any edit fires
        // the watcher.
        handleButtonState();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                if (validateAndNext()) {
                    // Removing the listener after a successful move stops further taps from
                    // pushing a second pairing screen.
                    mOk.setOnClickListener(null);
                }
                break;
            case R.id.cancel:
                // Cancel pops 2 entries.
                popAll(2);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        handleButtonState();
    }

    private void handleButtonState() {
        String login = mLogin.getText().toString();
        String password = mPassword.getText().toString();
        // Both fields must be non-empty; nothing is trimmed, so spaces alone count as content.
        boolean isEnable = !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
        mOk.setEnabled(isEnable);
    }

    /**
     * Applies the same rule as handleButtonState and returns false without navigating if either
     * field is empty. The credentials are set on the new fragment before it replaces this one.
     */
    private boolean validateAndNext() {
        String login = mLogin.getText().toString();
        String password = mPassword.getText().toString();
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            OpenDoorsPairingFragment fragment = new OpenDoorsPairingFragment();
            fragment.setLoginAndPassword(login, password);
            replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            return true;
        }
        return false;
    }
}
