package com.lorvivik.connexoon.fragments.addDevice.lorvivikProtect;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarefen.epos.configurator.LorvivikProtectConfigurator;
import com.drarefen.epos.listeners.LorvivikProtectConfiguratorDevicesListener;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.EPLorvivikProtectSite;
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.manager.TGaltaLorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Lorvivik Protect sites for the user to pick one, then starts device discovery on it. With
 * zero sites it jumps straight to an empty result; with one site it discovers at once, without
 * waiting for a pick.
 */
public class LorvivikProtectSitesFragment extends ConnexoonFragment implements View.OnClickListener, ListView.OnItemClickListener,
    LorvivikProtectConfiguratorDevicesListener {

  public boolean isTimeOut = false;

  private List<EPLorvivikProtectSite> mSites = new ArrayList<>();
  private EPLorvivikProtectSite mSelectedSite = null;

  private Button mOk;

  private Button mCancel;

  private ListView mList;

  private LorvivikProtectSiteAdapter mAdapter;

  private Dialog mProgress;

  private TextView mText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_somfyprotect_sites_list, container, false);

    mList = (ListView) v.findViewById(R.id.list);
    mOk = (Button) v.findViewById(R.id.ok);
    mCancel = (Button) v.findViewById(R.id.cancel);
    mText = (TextView) v.findViewById(R.id.text);

    return v;
  }

  /**
   * Must be called before onActivityCreated, because the adapter is built over mSites there. The
   * list is copied, so later changes to the caller's list are not seen.
   */
  public void setSites(List<EPLorvivikProtectSite> sites) {
    isTimeOut = false;
    mSites.clear();
    mSites.addAll(sites);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mOk.setOnClickListener(this);
    mCancel.setOnClickListener(this);

    mAdapter = new LorvivikProtectSiteAdapter(mSites);
    mList.setAdapter(mAdapter);
    mList.setOnItemClickListener(this);

    mText.setText(ConnexoonCompatabilityHelper.getCompatibleString(R.string.config_protocol_othersomfy_workflow_js_myfoxs_systemselect));

    handleButtonState();

    // no site: show an empty result,
    // only one site: go directly to the discover phase
    if (mSites.size() == 0) {
      LorvivikProtectDeviceAddedFragment fragment = new LorvivikProtectDeviceAddedFragment();
      fragment.setAddedDevices(new ArrayList<String>(0));

      replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);

    } else if (mSites.size() == 1) {
      mSelectedSite = mSites.get(0);
      mAdapter.toggleSelected(0);

      startDiscoverDevices(mSites.get(0).getSiteId());
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The listener is passed to startDiscoverDevices. Unregistering here keeps a late discovery
    // callback from reaching a fragment with no view.
    LorvivikProtectConfigurator.getInstance().unregisterDiscoverDevicesListener(this);
  }

  private void handleButtonState() {
    mOk.setEnabled(mAdapter.getSelectedSite() != null);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ok:
        // OK with no choice made restarts the add wizard instead of discovering.
        if (mSites.size() == 0 || mAdapter.getSelectedSite() == null) {
          //pop until second fragment
          popAll(2);
        } else {
          mSelectedSite = mAdapter.getSelectedSite();
          startDiscoverDevices(mSelectedSite.getSiteId());
        }
        break;

      case R.id.cancel:
        //pop until fourth fragment
        popAll(4);
        break;
    }
  }

  private void startDiscoverDevices(String site_id) {
    mProgress = showProgress(getActivity());
    mProgress.show();

    LorvivikProtectConfigurator.getInstance().startDiscoverDevices(site_id, this);
  }

  @Override
  public boolean onBackPressed() {
    //block this event
    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    mAdapter.toggleSelected(position);
    handleButtonState();
  }

  @Override
  public void onLorvivikProtectDevicesDiscoverySuccess(List<String> devices) {
    if (mProgress != null) {
      mProgress.dismiss();
    }

    // Discovery has finished, so gateways of sites that were not picked are detached before the
    // result screen is shown. The error path does the same.
    Log.d("Test", "devices size = " + devices.size());
    //Add the detachGateways
    detachGateways();
    LorvivikProtectDeviceAddedFragment fragment = new LorvivikProtectDeviceAddedFragment();
    fragment.setAddedDevices(devices);

    // When a GaltaLor device is present, the next screen is told to authenticate.
    if (TGaltaLorManager.Companion.getInstance().isGaltaLorDevicePresent()) {
      fragment.setShouldAuthenticate();
    }

    replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
  }

  @Override
  public void onLorvivikProtectDevicesDiscoveryError(EPError error) {
    if (mProgress != null) {
      mProgress.dismiss();
    }

    Log.d("Test", "devices size = 0");
    //Add the detachGateways
    detachGateways();
    //restart add wizard
    popAll(2);
  }

  //Detach the gateways of the sites that are not selected and have no GaltaLor device
  private void detachGateways() {
    for (EPLorvivikProtectSite site : mSites) {
      //Do not detach the selected site
      if (mSelectedSite != null && site.getSiteId().equalsIgnoreCase(mSelectedSite.getSiteId())) {
        continue;
      }
      //do not detach for galtaLor device present
      if (TGaltaLorManager.Companion.getInstance().isGaltaLorDevicePresentForSite(site.getSiteId())) {
        continue;
      }
      //Detach the gateway of other sites
      GatewayManager.getInstance().detachGatewayWithId(
          TGaltaLorManager.Companion.getInstance().getLorvivikProtectGateway(site.getSiteId()), true);
    }
  }
}
