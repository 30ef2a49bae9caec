/*
 * Shows the result of a pairing step: the URLs given to init are filtered to those DeviceManager
 * knows and counted. They are then shown with a result message, a title picked by fragment type,
 * and a list whose rows open a rename dialog. init, and for the HUE type optionally
 * setCurrentHueBridge, must run before the view is created, because onActivityCreated reads size,
 * fragmentType and currentBridge once to build the screen. Ok pops step + 1 back-stack entries.
 * When exactly one device was added and it is a Sensor, the rename dialog opens by itself.
 */
package com.lorvivik.connexoon.fragments.addDevice;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.HueBridge;
import com.drarefen.epos.manager.DeviceManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.adapters.NewDeviceAdapter;
import com.lorvivik.connexoon.dialogs.ConnexoonInputDialog;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.utils.TextValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Show the list of added devices (or sensors) in this session.
 */
public class NewDevicesFragment extends ConnexoonFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView mText, mStep;

    private Button mOk, mCancel, mFake;
    private ListView mList;
    private NewDeviceAdapter mAdapter;

    /**
     * step is the number of workflow screens this flow counts; onClick pops step + 1 on ok and
     * step - 1 on cancel. size mirrors deviceURL.size() after init and stays 0 if init never
     * received a non-empty list.
     */
    private int step = 5, size = 0;
    /**
     * Kept as one list instance: init clears and refills it rather than replacing it, and the
     * adapter is built on this same list.
     */
    private List<String> deviceURL = new ArrayList<>();
    private ConnexoonAddDeviceFragment.FragmentType fragmentType = ConnexoonAddDeviceFragment.FragmentType.ACTUATOR;
    private TextView mTitle;
    private static final int titleActuator = R.string.config_protocol_io_workflow_js_workflowtitle_actuator;
    private static final int titleOpenDoors = R.string.config_protocol_othersomfy_workflow_js_workflowtitle_pairing_opendoors;
    private static final int titleSensor = R.string.config_protocol_io_workflow_js_workflowtitle_sensor;
    private static final int titleHue = R.string.config_protocol_io_workflow_js_workflowtitle_huebridge;
    private static final int titleHueDevices = R.string.config_protocol_io_workflow_js_workflowtitle_huedevices;


    /**
     * Stays -1 until onActivityCreated picks one of the title string resources above.
     */
    private int title = -1;

    /**
     * Set through isFromWarning(boolean); when no device was added, cancel pops 2 entries instead
     * of 1.
     */
    private boolean isFromWarning = false;
    /**
     * Non-null only after setCurrentHueBridge received a HueBridge. In the HUE case it selects the
     * devices title and skips the light-count message.
     */
    private HueBridge currentBridge = null;

    public NewDevicesFragment() {

    }

    public NewDevicesFragment(List<String> deviceURL, int step, ConnexoonAddDeviceFragment.FragmentType type) {

    }

    /**
     * Only a non-empty list replaces the stored URLs and size; null or empty leaves them as they
     * were, while step and type are always set. Example: three URLs of which one DeviceManager
     * cannot resolve give size 2.
     */
    public void init(List<String> deviceURL, int step, ConnexoonAddDeviceFragment.FragmentType type) {

        if (deviceURL != null && deviceURL.size() > 0) {
            this.deviceURL.clear();
            this.deviceURL.addAll(getValidDevices(deviceURL));
            size = this.deviceURL.size();
        }
        this.step = step;
        this.fragmentType = type;
    }

    /**
     * Null and non-bridge devices are ignored, so any bridge set earlier is kept in those cases.
     */
    public void setCurrentHueBridge(Device selectedDevice) {
        if (selectedDevice == null || !(selectedDevice instanceof HueBridge)) {
            return;
        }

        this.currentBridge = (HueBridge) selectedDevice;
    }

    /**
     * Keeps, in input order, each URL that DeviceManager resolves to a device and logs each one
     * dropped; duplicates stay duplicated and null input yields an empty list.
     */
    private List<String> getValidDevices(List<String> devices) {
        List<String> res = new ArrayList<>();
        if (devices == null) {
            return res;
        }
        for (String url : devices) {
            Device dev = DeviceManager.getInstance().getDeviceByUrl(url);
            if (dev != null) {
                res.add(url);
            } else {
                Log.d("devices", "invalid device");
            }
        }
        return res;
    }

    public void isFromWarning(boolean b) {
        isFromWarning = b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only looks views up here; texts and listeners are set in onActivityCreated, once init
        // has supplied the data.
        View view = inflater.inflate(R.layout.fragment_newdevice, container, false);

        mTitle = (TextView) view.findViewById(R.id.title);
        mText = (TextView) view.findViewById(R.id.text);
        mStep = (TextView) view.findViewById(R.id.stepnumber);
        mOk = (Button) view.findViewById(R.id.ok);
        mFake = (Button) view.findViewById(R.id.fakeB);
        mCancel = (Button) view.findViewById(R.id.cancel);
        mList = (ListView) view.findViewById(R.id.list);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no device the no-new-devices text is shown. One device gives the singular text,
        // more give the plural template with {num} replaced, e.g. size 3 puts 3 in the string.
        if (size < 1) {
            mText.setText(R.string.config_protocol_io_workflow_js_steppairingresult_nonewdevices);
            mCancel.setText(R.string.config_common_js_restart);


        } else if (size > 0) {
            String text;
            if (size == 1) {
                text = Connexoon.CONTEXT.getString(R.string.connexoon_adddevice_deviceadded);
            } else {
                text = Connexoon.CONTEXT.getString(R.string.connexoon_adddevice_devicesadded).replace("{num}", "" + size);
            }
            mText.setText(text);
        }

        switch (fragmentType) {
            case ACTUATOR:
                title = titleActuator;
                break;
            case HUE:
                if (currentBridge != null) {
                    title = titleHueDevices;
                } else {

                    title = titleHue;

                    // Only a bridge search with results gets this: the one-light or n-light string
                    // replaces the text set above, with ${LIGHT_NUMBER} filled from size.
                    if (size > 0) {
                        String lightsStr = Connexoon.CONTEXT.getString(R.string.config_protocol_philipshue_workflow_js_steps_result_bridgen);
                        if (size == 1) {
                            lightsStr = Connexoon.CONTEXT.getString(R.string.config_protocol_philipshue_workflow_js_steps_result_bridge1);
                        }
                        lightsStr = lightsStr.replace("${LIGHT_NUMBER}", "" + size);
                        mText.setText(lightsStr);

                    }
                }
                break;
            case OPENDOORS:
                title = titleOpenDoors;
                // Only the OPENDOORS flow shows the step number.
                mStep.setText("" + step);
                break;
            // Every type not matched above gets the sensor title.
            default:
                title = titleSensor;
                break;
        }

        mTitle.setText(title);

        mOk.setOnClickListener(this);
        // The adapter reads the same deviceURL list, so init must have filled it before this
        // point.
        mAdapter = new NewDeviceAdapter(deviceURL);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mCancel.setVisibility(View.INVISIBLE);
        mFake.setVisibility(View.INVISIBLE);

        // A single Sensor opens the rename dialog for row 0 at once; any other single device waits
        // for a tap.
        if (size == 1) {
            Device d = DeviceManager.getInstance().getDeviceByUrl(deviceURL.get(0));
            if (d != null && d instanceof Sensor) {
                showSaveDialog(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Example: with step 5, six entries are popped.
                popAll(step + 1);//pop until the right number of steps
                break;
            case R.id.cancel:
                // With nothing added, cancel pops 2 entries when reached from a warning, otherwise
                // 1; with devices it pops step - 1.
                if (size < 1) {
                    if (isFromWarning) {
                        popAll(2);
                    } else {
                        popAll(1);
                    }
                } else {
                    popAll(step - 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports every back press as handled; leaving this screen goes through the buttons.
     */
    @Override
    public boolean onBackPressed() {

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        showSaveDialog(pos);
    }

    /**
     * Opens a rename dialog prefilled with the device label; a null adapter item opens nothing. On
     * confirm the label is stored through DeviceManager under the device URL and the list is
     * redrawn.
     */
    private void showSaveDialog(final int position) {
        final Device device = mAdapter.getItem(position);
        if (device == null) return;

        final ConnexoonInputDialog dialog = new ConnexoonInputDialog(getActivity());
        final TextView title = (TextView) dialog.findViewById(R.id.txt_dialog);
        final EditText input = (EditText) dialog.findViewById(R.id.editText);
        final Button yes = (Button) dialog.findViewById(R.id.button_yes);
        Button no = (Button) dialog.findViewById(R.id.button_no);
        // The watcher is attached after this append, so the prefilled label is never validated and
        // yes stays disabled until the user edits the text.
        input.append(device.getLabel());
        yes.setEnabled(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validation runs on the trimmed text, so an all-space entry is judged as empty.
                boolean valid = TextValidator.isValidString(editable.toString().trim());
                yes.setEnabled(valid);
            }
        });
        title.setText(getString(R.string.tahoma_view_habitat_habitat_js_devices_renamedevice));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String label = input.getText().toString();
                // The label is stored as typed, without the trim used for validation.
                if (label != null && label.length() > 0) {
                    DeviceManager.getInstance().updateDeviceLabel(device.getDeviceUrl(), label);
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }
}
