/*
 * Lets the user edit the installer name, detail, phone and email, stored in LocalPreferenceManager
 * under the current user key. onActivityCreated loads the stored values into the fields. On save,
 * an email is validated only when it is non-empty; then all four values are written and popAll(1)
 * is called. HelpFragment reads these same keys.
 */
package com.lorvivik.connexoon.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drarefen.epos.agent.EPOSAgent;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.utils.TextValidator;

public class HelpInstallerDetailFragment extends ConnexoonFragment implements View.OnClickListener {

    private EditText mCompanyName;
    private EditText mCompanyDetail;
    private EditText mCompanyTelephone;
    private EditText mCompanyEmail;
    private Button mSave;
    /**
     * Key that onClick saves under. It is set in onActivityCreated and is null when no login is
     * stored and the agent is online.
     */
    String userName = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_help_installer_detail, container, false);
        mCompanyName = (EditText)v.findViewById(R.id.help_detail_companyname);
        mCompanyDetail = (EditText)v.findViewById(R.id.help_detail_companydetail);
        mCompanyTelephone = (EditText)v.findViewById(R.id.help_detail_telephone);
        mCompanyEmail = (EditText)v.findViewById(R.id.help_detail_email);
        mSave = (Button)v.findViewById(R.id.help_detail_save);

        v.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSave.setOnClickListener(this);

        userName  = LocalPreferenceManager.getInstance().getCrypte("lqdoqsginConx");

        // Offline, the demo user's details are shown and saved, the same key HelpFragment uses in
        // that case.
        if(EPOSAgent.isOffLine()){
            userName = Connexoon.DEMO_USERNAME;
        }
        // With no key, the fields keep their layout text.
        if(userName == null) return ;
        mCompanyName.setText(LocalPreferenceManager.getInstance().getInstallerName(userName));
        mCompanyDetail.setText(LocalPreferenceManager.getInstance().getInstallerDetail(userName));
        mCompanyTelephone.setText(LocalPreferenceManager.getInstance().getInstallerTelephone(userName));
        mCompanyEmail.setText(LocalPreferenceManager.getInstance().getInstallerEmail(userName));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.help_detail_save) {
                boolean result = true;
                // An empty email is accepted, so the address can be cleared. A non-empty one must
                // pass TextValidator.isEmailValid; if it fails, the field is marked with an error
                // and nothing is saved.
                if(!TextUtils.isEmpty(mCompanyEmail.getText().toString())) {
                    if (!TextValidator.isEmailValid(mCompanyEmail.getText().toString())) {
                        mCompanyEmail.setError(getStringFromRes(R.string.error));
                        result = false;
                    }
                }
                if(!result) return ;
                // All four values are written together, empty ones included, so clearing a field
                // replaces its stored value.
                LocalPreferenceManager.getInstance().setInstallerName(mCompanyName.getText().toString(), userName);
                LocalPreferenceManager.getInstance().setInstallerDetail(mCompanyDetail.getText().toString(), userName);
                LocalPreferenceManager.getInstance().setInstallerTelephone(mCompanyTelephone.getText().toString(), userName);
                LocalPreferenceManager.getInstance().setInstallerEmail(mCompanyEmail.getText().toString(), userName);
                popAll(1);
        }
    }
}
