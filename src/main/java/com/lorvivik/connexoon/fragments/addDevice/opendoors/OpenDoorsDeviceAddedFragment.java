/*
 * Last screen of the door pairing flow. On ok it counts the devices in DeviceManager whose URL
 * uses the OPENDOORS protocol, then pops 5 back-stack entries. It pops at once when more than one
 * such device exists, and otherwise only after an information dialog is acknowledged.
 */
package com.lorvivik.connexoon.fragments.addDevice.opendoors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;

import java.util.List;

public class OpenDoorsDeviceAddedFragment extends ConnexoonFragment implements View.OnClickListener {


    private Button mOk;

    public OpenDoorsDeviceAddedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opendoors_device_added, container, false);
        mOk = (Button) view.findViewById(R.id.ok);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOk.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {

            List<Device> devices = DeviceManager.getInstance().getDevices();
            // Counts every OPENDOORS device DeviceManager holds, not only those added in this
            // session.
            int nbDevices = 0;
            // Check the number of devices
            for(Device device : devices){
                if(Protocol.isProtocol(device.getDeviceUrl(),Protocol.OPENDOORS)){
                    nbDevices++;
                }
            }

            // Zero devices also take the dialog path.
            if(nbDevices > 1){ // If more than one device, leave the workflow directly
                popAll(5);
            }else{ // If only one device, show an information pop-up first
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                alertBuilder.setTitle(R.string.config_protocol_othersomfy_workflow_js_opendoors_infotitle);
                alertBuilder.setMessage(R.string.config_protocol_othersomfy_workflow_js_opendoors_info);
                // popAll runs only from this button, so closing the dialog any other way leaves
                // the user on this screen.
                alertBuilder.setPositiveButton(R.string.config_common_js_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        popAll(5);

                    }
                });
                AlertDialog alertDialog = alertBuilder.create();

                // show alert
                alertDialog.show();
            }
        }
    }
}
