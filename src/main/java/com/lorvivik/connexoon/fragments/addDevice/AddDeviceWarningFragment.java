/*
 * Shows a warning step in the add-device flow whose OK button stays disabled until the user ticks
 * the accept checkbox. setValues has to be called before the view is created, because
 * onActivityCreated displays the stored step number. Ticking the box recolours its label and
 * enables OK. OK then saves a preference and moves on to NewDevicesFragment with the same URL
 * list, the next step number and the same type.
 */
package com.lorvivik.connexoon.fragments.addDevice;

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
import com.lorvivik.connexoon.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceWarningFragment extends ConnexoonFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView mStep;
    private Button mOk;
    private CheckBox mCheck;
    private TextView mText;
    private ConnexoonAddDeviceFragment.FragmentType mType;
    private int step = 0;
    private List<String> deviceURLs = new ArrayList<>();


    /**
     * A null list keeps the current one, which starts as an empty list, so deviceURLs itself never
     * becomes null and onClick can call size() on it.
     */
    public void setValues(List<String> deviceURLs, int currentStep, ConnexoonAddDeviceFragment.FragmentType type) {
        if (deviceURLs != null) {
            this.deviceURLs = deviceURLs;
        }

        step = currentStep;
        mType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_adddevice_warning, container, false);

        mStep = (TextView) v.findViewById(R.id.stepnumber);

        mOk = (Button) v.findViewById(R.id.ok);

        mCheck = (CheckBox) v.findViewById(R.id.checkBox_accept);

        mText = (TextView) v.findViewById(R.id.txt_checkbox);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // OK starts disabled; only onCheckedChanged turns it back on.
        mOk.setEnabled(false);

        mCheck.setOnCheckedChangeListener(this);

        mOk.setOnClickListener(this);

        // Concatenating with "" turns the int into text, because setText(int) would read the
        // number as a string resource id.
        mStep.setText("" + step);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ok:
                // With an empty URL list the click does nothing: no preference is saved and no
                // navigation happens.
                if (deviceURLs.size() > 0) {
                    /* Save preference */
                    PreferenceHelper.setAccessDoorGaragePreference();

                    NewDevicesFragment newDevices = new NewDevicesFragment();

                    // The next screen is handed the following step number, so a warning shown as
                    // step 3 passes 4.
                    newDevices.init(deviceURLs, step + 1, mType);
                    replaceFragment(newDevices, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkBox_accept:
                // We change label color
                mText.setTextColor(getColor(
                        isChecked ? R.color.lorvivik_blue : R.color.material_grey_500));
                // We enable or disable button
                mOk.setEnabled(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Disable back button
        return true;
    }
}
