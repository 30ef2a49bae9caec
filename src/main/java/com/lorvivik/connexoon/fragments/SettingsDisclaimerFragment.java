/*
 * Shows a warning for a SEND, GENERATE or RECEIVE key operation before the IO settings flow
 * continues. The type comes through the constructor and survives recreation through saved state,
 * and onActivityCreated picks the warning text from it. OK replaces this screen with
 * SettingsStepOneFragment for the same type, and Cancel pops the back stack immediately. The menu
 * stays locked from onActivityCreated until onDestroy.
 */
package com.lorvivik.connexoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.connexoon.fragments.settings.SettingsStepOneFragment;

public class SettingsDisclaimerFragment extends ConnexoonFragment implements View.OnClickListener {

    private TextView mWarning;
    /**
     * The chosen operation; it selects the warning text and is handed to SettingsStepOneFragment.
     */
    private CEnums.SystemIoType mType;
    private static final String STATE_TYPE = "type";

    public SettingsDisclaimerFragment() {
    }

    /**
     * The type is saved with the instance state, so a system-recreated instance gets it back.
     */
    public SettingsDisclaimerFragment(CEnums.SystemIoType type) {
        mType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation, restores the type that the empty constructor left null.
            mType = (CEnums.SystemIoType) savedInstanceState.getSerializable(STATE_TYPE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_TYPE, mType);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_settings_disclaimer, container, false);

        mWarning = (TextView) v.findViewById(R.id.description);

        v.findViewById(R.id.ok).setOnClickListener(this);
        v.findViewById(R.id.cancel).setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lockMenu();

        // Any other type leaves the layout's default description.
        switch (mType) {
            case SEND:
                mWarning.setText(R.string.connexoon_config_io_send_key_disclaimer);
                break;
            case GENERATE:
                mWarning.setText(R.string.connexoon_config_io_generate_key_disclaimer);
                break;
            case RECEIVE:
                mWarning.setText(R.string.connexoon_config_io_receive_key_disclaimer);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        unlockMenu();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            // Passes the same type on, so step one continues the operation warned about here.
            replaceFragment(new SettingsStepOneFragment(mType), true,
                    FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        } else if (id == R.id.cancel) {
            // Pops at once rather than queueing the transaction, returning to the previous screen.
            getSupport().popBackStackImmediate();
        }
    }
}
