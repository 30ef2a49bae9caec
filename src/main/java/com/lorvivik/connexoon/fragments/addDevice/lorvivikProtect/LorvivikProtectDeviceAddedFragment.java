/*
 * Shows the outcome of a pairing run. The host sets the added device URLs, the authentication flag
 * and the pop depth before the view is built, and onActivityCreated reads them once to pick the
 * message and image. Each URL is resolved through DeviceManager: any GaltaLorAlarmController among
 * them switches the screen to the alarm text and image, otherwise camera text is shown. Pressing
 * OK unwinds popNum screens.
 */
package com.lorvivik.connexoon.fragments.addDevice.lorvivikProtect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.GaltaLorAlarmController;
import com.drarefen.epos.manager.DeviceManager;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.manager.TGaltaLorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Result screen after Lorvivik Protect pairing, showing alarm or camera text for the added device
 * URLs.
 */
public class LorvivikProtectDeviceAddedFragment extends ConnexoonFragment implements View.OnClickListener {

    private ImageView mImage;
    private Button mOk;
    private TextView mText;
    /**
     * Holds a copy of the URLs given to setAddedDevices. It stays empty when the pairing screen
     * opens this one after its timeout, which yields the "no new devices" text.
     */
    private List<String> addedDevices = new ArrayList<String>();
    /**
     * Number of screens popAll removes on OK; 5 unless setPopNum changes it before the click.
     */
    private int popNum = 5;
    private boolean shouldAuthenticate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_somfyprotect_device_added, container, false);
        mOk = (Button) v.findViewById(R.id.ok);
        mImage = (ImageView) v.findViewById(R.id.image);
        mText = (TextView) v.findViewById(R.id.text);
        return v;
    }

    /**
     * Replaces rather than appends, so a second call drops the URLs from the first. Must run
     * before onActivityCreated, since the text is chosen only there.
     */
    public void setAddedDevices(List<String> devices) {
        addedDevices.clear();
        addedDevices.addAll(devices);
    }

    public void setShouldAuthenticate() {
        this.shouldAuthenticate = true;
    }

    public void setPopNum(int popNumber) {
        this.popNum = popNumber;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOk.setOnClickListener(this);
        if (addedDevices.size() == 0) {
            mText.setText(R.string.config_protocol_io_workflow_js_steppairingresult_nonewdevices);
        } else {
            if (addedDevices.size() == 1) {
                final Device device = DeviceManager.getInstance().getDeviceByUrl(addedDevices.get(0));
                // When the single URL resolves to no device, neither text nor image is set, so the
                // layout's own content stays.
                if(device != null) {
                    if(device instanceof GaltaLorAlarmController) {
                        mText.setText(R.string.config_protocol_othersomfy_workflow_js_result_alarm);
                        mImage.setImageResource(com.lorvivik.connexoon.R.drawable.device_state_myfoxalarmcontroller_total);
                    } else {
                        mText.setText(R.string.config_protocol_othersomfy_workflow_js_result_camera);
                    }
                }
            } else {
                boolean isAlarm = false;
                // One alarm controller is enough: the loop stops at the first, so three cameras
                // plus one alarm still show the alarm text.
                for(String url : addedDevices) {
                    Device device = DeviceManager.getInstance().getDeviceByUrl(url);
                    if(device instanceof GaltaLorAlarmController) {
                        isAlarm =  true;
                        break;
                    }
                }
                if(isAlarm) {
                    mText.setText(R.string.config_protocol_othersomfy_workflow_js_result_alarm);
                    mImage.setImageResource(com.lorvivik.connexoon.R.drawable.device_state_myfoxalarmcontroller_total);
                } else {
                    mText.setText(R.string.config_protocol_othersomfy_workflow_js_result_cameras);
                }
            }
        }
        // Authentication runs only when at least one URL was reported and setShouldAuthenticate
        // was called; an empty result never triggers it.
        if(addedDevices.size() > 0 && shouldAuthenticate) {
            TGaltaLorManager.Companion.getInstance().authenticate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok:
            popAll(popNum);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

}
