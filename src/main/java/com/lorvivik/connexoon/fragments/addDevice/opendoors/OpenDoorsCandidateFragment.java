/*
 * Lists device candidates from a discovery step and lets the user pick some to confirm.
 * setCandidates or isTimeOut must be called before the view is created, since onActivityCreated
 * builds the adapter from mCandidates and picks the message once. Row taps toggle selection, and
 * ok is enabled only while something is selected. Ok then shows a progress dialog and sends the
 * selection to OpenDoorsConfigurator with this fragment as listener. Each callback closes that
 * dialog, and the finish callback moves on to OpenDoorsDeviceAddedFragment.
 */
package com.lorvivik.connexoon.fragments.addDevice.opendoors;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarefen.epos.configurator.OpenDoorsConfigurator;
import com.drarefen.epos.listeners.OpenDoorsConfiguratorListener;
import com.drarefen.epos.models.OpenDoorsDeviceCandidate;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;

import java.util.ArrayList;
import java.util.List;

public class OpenDoorsCandidateFragment extends ConnexoonFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener, OpenDoorsConfiguratorListener {


    private ListView mList;
    private Button mOk, mCancel;
    private TextView mText;
    private OpenDoorsCandidateAdapter mAdapter;
    /**
     * Also set by isTimeOut(boolean), while setCandidates resets it to false, so a timeout must be
     * flagged after the candidates are set.
     */
    public boolean isTimeOut = false;
    /**
     * Holds the caller's list itself, not a copy; null passed to setCandidates keeps the empty
     * default.
     */
    private List<OpenDoorsDeviceCandidate> mCandidates = new ArrayList<>();
    private Dialog mProgress; // progress Dialog: loading infos

    public OpenDoorsCandidateFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_opendoors_candidate_list, container, false);

        mList = (ListView) view.findViewById(R.id.list);
        mOk = (Button) view.findViewById(R.id.ok);
        mCancel = (Button) view.findViewById(R.id.cancel);
        mText = (TextView) view.findViewById(R.id.text);

        return view;
    }

    public void setCandidates(List<OpenDoorsDeviceCandidate> candidates) {
        isTimeOut = false;
        if (candidates != null) {
            mCandidates = candidates;
        }
    }

    public void isTimeOut(boolean b) {
        isTimeOut = b;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mAdapter = new OpenDoorsCandidateAdapter(mCandidates);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // Runs before the empty-list branch, so that branch can re-enable ok as a restart button.
        handleButtonState();

        // A timeout takes precedence over the no-candidates message; with a timeout ok stays
        // disabled because nothing is selected yet.
        if (isTimeOut) {
            mText.setText(R.string.config_protocol_othersomfy_workflow_js_opendoors_timeout);
        }
        else if (mCandidates.size() == 0) {
            mText.setText(R.string.config_protocol_othersomfy_workflow_js_opendoors_nocandidates);
            mOk.setText(R.string.config_common_js_restart);
            mCancel.setText(R.string.config_common_js_abort);
            mOk.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OpenDoorsConfigurator.getInstance().unregisterListener();
    }

    private void handleButtonState() {
        //Check if one or more devices are selected
        mOk.setEnabled(mAdapter.getSelectedCandidates().size() != 0);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // With no candidates, ok acts as restart and pops 2 entries; otherwise it confirms
                // the selected ones.
                if(mCandidates.size() == 0){
                    popAll(2);
                }else {
                    mProgress = showProgress(getActivity());
                    mProgress.show();
                    OpenDoorsConfigurator.getInstance().confirmDevices(mAdapter.getSelectedCandidates(), this);
                }
                break;
            case R.id.cancel:
                // Cancel pops 4 entries whether or not candidates exist.
                popAll(4);
                break;
            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Toggles the row, then recomputes ok so it tracks whether anything is selected.
        mAdapter.toggleSelected(i);
        handleButtonState();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void deviceDiscoverSuccess(List<OpenDoorsDeviceCandidate> list) {
        // Only the progress dialog is closed here; the screen moves on only in
        // deviceDiscoverFinish.
        if (mProgress != null) mProgress.dismiss();
    }

    @Override
    public void deviceDiscoverFailed(String errorCode, String errorMessage) {
        if (mProgress != null) mProgress.dismiss();
        // Shows a generic server error without errorCode or errorMessage, and the user stays on
        // the list to try again.
        Toast.makeText(getActivity(), R.string.api_error_server, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deviceDiscoverFinish(List<String> devicesURL) {
        if (mProgress != null) mProgress.dismiss();

        // The URLs received are not forwarded; the next screen counts devices from DeviceManager
        // itself.
        replaceFragment(new OpenDoorsDeviceAddedFragment(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }
}
