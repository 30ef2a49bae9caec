/*
 * Warning screen that the user must acknowledge before renaming a cyclic device. The OK button
 * stays disabled until the checkbox is ticked. Pressing OK opens DeviceRenameFragmentNew with the
 * same "deviceUrl" argument.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;

public class RenameCyclicDeviceWarningFragment extends ConnexoonFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Null when the fragment has no arguments; it is forwarded to the next screen unchanged.
     */
    private String mDeviceUrl;
    private TextView mText;
    private Button mOk;
    private CheckBox mCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_renamecyclicdevice_warning, container, false);
        mOk = (Button) v.findViewById(R.id.ok);
        mCheck = (CheckBox) v.findViewById(R.id.checkBox_accept);
        mText = (TextView) v.findViewById(R.id.txt_checkbox);

        if (getArguments() != null) {
            mDeviceUrl = getArguments().getString("deviceUrl");
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts disabled so OK cannot be pressed before the checkbox is ticked.
        mOk.setEnabled(false);
        mCheck.setOnCheckedChangeListener(this);
        mOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
                // Passes the device URL on under the same "deviceUrl" key, which the next screen
                // reads.
                Bundle args = new Bundle();
                args.putString("deviceUrl", mDeviceUrl);
                DeviceRenameFragmentNew drfn = new DeviceRenameFragmentNew();
                drfn.setArguments(args);
                replaceFragment(drfn, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.checkBox_accept) {
            // Both the label colour and the OK state follow the checkbox, so unticking disables OK
            // again.
            mText.setTextColor(getColor(isChecked ? R.color.lorvivik_blue : R.color.material_grey_500));
            mOk.setEnabled(isChecked);
            mOk.setOnClickListener(this);
        }
    }

    /**
     * Returns true for every back press without doing anything else.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

}
