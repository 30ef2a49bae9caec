/*
 * Shows a help screen with two contact blocks: a country support phone and address from
 * ConnexoonHelpManager, and installer details stored per user in LocalPreferenceManager.
 * onCreateView binds the views. onActivityCreated then attaches click handlers, hides service
 * entries that have no value and fills in the installer texts. The installer phone and email are
 * cached in fields that onClick later uses for the call and mail actions. Tapping the edit icon
 * opens HelpInstallerDetailFragment, which writes the same per-user installer keys read here, and
 * the side menu stays locked from onActivityCreated until onDestroy.
 */
package com.lorvivik.connexoon.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.agent.EPOSAgent;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.ConnexoonHouseActivity;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.manager.ConnexoonHelpManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;

/**
 * The Class HelpFragment.
 */
public class HelpFragment extends ConnexoonFragment implements View.OnClickListener {

     /**
      * Views are bound in onCreateView and used from onActivityCreated on, so they are null before
      * the view exists.
      */
     private ImageView mEdit;
    private ImageView mTelephone;
    private ImageView mMail;
    private TextView mCompanyName;
    private TextView mCompanyDetail;
    private TextView mCompanyTelephone;
    private TextView mCompanyEmail;
    private TextView mServicePhone;
    private TextView mServiceEmail;
    private View mSandboxLayout;

    /**
     * Key under which the installer details are read; it stays null when no login is stored and
     * the agent is online.
     */
    private String userName = null;
    private String name = null;
    private String detail = null;
    /**
     * Installer phone and email are kept here because onClick reads these fields, not the
     * TextViews, so a label showing its layout text still passes null to callTelephone or
     * sendEmail.
     */
    private String telphone = null;
    private String email = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        mEdit = (ImageView) v.findViewById(R.id.help_companyname_icon);
        mTelephone = (ImageView) v.findViewById(R.id.help_telephone);
        mMail = (ImageView) v.findViewById(R.id.help_mail);
        mCompanyName = (TextView) v.findViewById(R.id.help_company_name);
        mCompanyDetail = (TextView) v.findViewById(R.id.help_company_detail);
        mCompanyTelephone = (TextView) v.findViewById(R.id.help_company_telephone);
        mCompanyEmail = (TextView) v.findViewById(R.id.help_company_email);
        mServicePhone = (TextView) v.findViewById(R.id.help_service_phone);
        mServiceEmail = (TextView) v.findViewById(R.id.help_service_email);
        mSandboxLayout = v.findViewById(R.id.gateway_disable_block_view);

        v.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers the overlay view with the base class and then syncs it, the same pair of calls
        // MessageFragment makes.
        setSandBoxLayout(mSandboxLayout);
        syncSandBox();
        lockMenu();
        mEdit.setOnClickListener(this);
        mMail.setOnClickListener(this);
        mTelephone.setOnClickListener(this);
        mServiceEmail.setOnClickListener(this);
        mServicePhone.setOnClickListener(this);

        // A service entry with no value for the country is hidden rather than left blank; when it
        // is shown, onClick fetches the value again on tap.
        if (TextUtils.isEmpty(ConnexoonHelpManager.getinstance().getPhoneNumberForCountry()))
            mServicePhone.setVisibility(View.GONE);
        else mServicePhone.setText(ConnexoonHelpManager.getinstance().getPhoneNumberForCountry());

        if(TextUtils.isEmpty(ConnexoonHelpManager.getinstance().getEmailForCountry()))
            mServiceEmail.setVisibility(View.GONE);
        else mServiceEmail.setText(ConnexoonHelpManager.getinstance().getEmailForCountry());

        userName = LocalPreferenceManager.getInstance().getCrypte("lqdoqsginConx");
        // With no stored login while online the installer fields keep their layout defaults and
        // email/telphone stay null, so the installer mail and call actions do nothing useful.
        if(userName == null && !EPOSAgent.isOffLine()) return ;

        // Offline, the details stored under the demo user are shown instead of the logged-in
        // user's, even when a login is stored.
        if(EPOSAgent.isOffLine()){
            userName = Connexoon.DEMO_USERNAME;
        }

        name = LocalPreferenceManager.getInstance().getInstallerName(userName);
        detail = LocalPreferenceManager.getInstance().getInstallerDetail(userName);
        telphone = LocalPreferenceManager.getInstance().getInstallerTelephone(userName);
        email = LocalPreferenceManager.getInstance().getInstallerEmail(userName);

        // Empty stored values leave the layout's text in place, so a field cleared in the editor
        // does not blank its label here.
        if (!TextUtils.isEmpty(name)) mCompanyName.setText(name);
        if (!TextUtils.isEmpty(detail)) mCompanyDetail.setText(detail);
        if (!TextUtils.isEmpty(telphone)) mCompanyTelephone.setText(telphone);
        if (!TextUtils.isEmpty(email)) mCompanyEmail.setText(email);
    }

    @Override
    public void onDestroy() {
        // Pairs with lockMenu in onActivityCreated.
        unlockMenu();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.help_companyname_icon) {
            replaceFragment(new HelpInstallerDetailFragment(), true,
                    FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        } else if (id == R.id.help_mail) {
            sendEmail(email);
        } else if (id == R.id.help_telephone) {
            callTelephone(telphone);
        } else if (id == R.id.help_service_phone) {
            callTelephone(ConnexoonHelpManager.getinstance().getPhoneNumberForCountry());
        } else if (id == R.id.help_service_email) {
            // This local shadows the installer email field, and the branch uses only the country
            // value.
            String email = ConnexoonHelpManager.getinstance().getEmailForCountry();
            if (TextUtils.isEmpty(email)) return;
            // Not an e-mail address: treat it as a web address
            if (email.contains("@")) sendEmail(email);
            else {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + email));
                startActivity(intent);
            }
        }

    }


    private void sendEmail(String email) {
        // A null or empty address still opens the chooser, with an empty mailto recipient.
        if (TextUtils.isEmpty(email)) email = "";

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser lets the user pick a mail app each time; its title, subject and body are all
        // empty.
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Returns without effect when there is no number, when the device lacks the telephony feature,
     * or when the fragment is detached.
     */
    private void callTelephone(String phone) {
        if (TextUtils.isEmpty(phone)) return;
        if (!(getContext()).getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
            return;
        if (getActivity() == null) return;
        // The cast requires the host to be ConnexoonHouseActivity; any other host throws
        // ClassCastException.
        ConnexoonHouseActivity activity = (ConnexoonHouseActivity) getActivity();
        // ACTION_CALL dials directly and needs the call permission. Without it, the activity is
        // asked to request the permission, and this method does not retry the call itself.
        if (activity.isCallPermission()) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } else activity.requestCallPermission();
    }
}
