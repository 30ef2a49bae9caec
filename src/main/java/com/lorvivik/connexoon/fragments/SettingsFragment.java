/*
 * Shows a settings screen with three tabs over one ListView: device configuration, a
 * send/generate/receive list, and partner services. The int `selected` (0, 1 or 2) decides both
 * which adapter the list shows and which tab header is highlighted, so every tab change calls
 * setAdapter and then setTitleBehaviour. Device rows call back into onEditClick and onDeleteClick,
 * which push rename, warning or delete screens carrying the device URL, and push nothing while the
 * static fragmentAdded flag is set. Device manager events post a notifyDataSetChanged on the
 * device adapter; the listener is registered in onActivityCreated and unregistered in
 * onDestroyView.
 */
package com.lorvivik.connexoon.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.CyclicGeneric;
import com.drarefen.epos.device.overkiz.TimedOnOff;
import com.drarefen.epos.device.overkiz.TimedOnOffLight;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.services.ServicesActivity;
import com.lorvivik.connexoon.activities.services.ServicesIntroActivity;
import com.lorvivik.connexoon.adapters.DeviceSettingsAdapter;
import com.lorvivik.connexoon.adapters.DeviceSettingsIoAdapter;
import com.lorvivik.connexoon.adapters.PartnerServicesAdapter;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.connexoon.fragments.addDevice.AddDeviceStep0Fragment;
import com.lorvivik.connexoon.fragments.settings.SettingsStepOneFragment;
import com.lorvivik.connexoon.fragments.settings.delete.SettingsDeleteFragment;
import com.lorvivik.connexoon.fragments.settings.rename.DeviceRenameFragmentNew;
import com.lorvivik.connexoon.fragments.settings.rename.DeviceRenameFragmentTimed;
import com.lorvivik.connexoon.fragments.settings.rename.RenameCyclicDeviceWarningFragment;

import java.util.List;

public class SettingsFragment extends ConnexoonFragment implements DeviceSettingsAdapter.OnSettingItemCLick, DeviceManagerListener,
    AdapterView.OnItemClickListener, View.OnClickListener {

   /**
    * Static, so it is shared by every instance and outlives this one; set to true after a rename,
    * warning or delete screen is pushed, and while true both edit and delete callbacks do nothing.
    */
   public static boolean fragmentAdded = false;

   private DeviceSettingsAdapter mAdapter;

   private DeviceSettingsIoAdapter mIoAdapter;

   private PartnerServicesAdapter mServiceAdapter;

   private ListView mList;

   private View mSandboxLayout;

   /**
    * Created with the no-argument constructor, so it is bound to the looper of the thread that
    * builds the fragment; refreshAdapter posts through it so adapter updates run on that looper
    * whatever thread the device callbacks arrive on.
    */
   private Handler mHandler = new Handler();

   private TextView mConfig;

   private TextView mSystemio;

   private TextView mService;

   /**
    * Tab index: 1 is the system list, 2 the services list, and 0 or any other value falls to the
    * device configuration defaults in setAdapter, setTitleBehaviour and onItemClick.
    */
   private int selected = 0;

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_settings, container, false);
      mConfig = (TextView) view.findViewById(R.id.txt_config);
      mSystemio = (TextView) view.findViewById(R.id.txt_systemio);
      mService = (TextView) view.findViewById(R.id.txt_service);
      mList = (ListView) view.findViewById(R.id.list_settings);
      mSandboxLayout = view.findViewById(R.id.gateway_disable_block_view);
      view.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
      
      return view;
   }

   @Override
   public void onActivityCreated(final Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setSandBoxLayout(mSandboxLayout);
      syncSandBox();
      // In offline mode the blocking view is forced visible and a one-button dialog is shown; the
      // null listener means OK only dismisses it.
      if (EPOSAgent.isOffLine()) {
         mSandboxLayout.setVisibility(View.VISIBLE);
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle("Connexoon");
         builder.setMessage(R.string.core_errors_js_configurationnogateway);
         builder.setNeutralButton(R.string.config_common_js_ok, null);
         AlertDialog dialog = builder.create();
         dialog.show();
      }
      setTitleBehaviour();
      // Must be paired with the unregister in onDestroyView, otherwise the manager keeps calling
      // back into a fragment whose views are gone.
      DeviceManager.getInstance().registerListener(this);
      mList.setOnItemClickListener(this);
      mConfig.setOnClickListener(this);
      mSystemio.setOnClickListener(this);
      mService.setOnClickListener(this);
      // The adapters are only built here; the list gets one in onResume, which runs after this
      // method.
      mAdapter = new DeviceSettingsAdapter(this);
      mIoAdapter = new DeviceSettingsIoAdapter();
      mServiceAdapter = new PartnerServicesAdapter();
      // Paired with unlockMenu in onDestroy.
      lockMenu();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Read twice: first to switch to the services tab before the adapter and header are applied,
      // then to open the intro screen. The flag is cleared before the activity check, so it fires
      // once even if getActivity() is null and nothing is launched.
      if (ServicesActivity.getForceShow()) {
         selected = 2;
      }
      setAdapter();
      setTitleBehaviour();
      if (ServicesActivity.getForceShow()) {
         ServicesActivity.setForceShow(false);
         if (getActivity() != null) {
            ServicesActivity.setServiceType(ServicesActivity.Services.GOOGLE_ASSISTANT);
            getActivity().startActivity(new Intent(getActivity(), ServicesIntroActivity.class));
         }
      }
   }

   @Override
   public void onDestroyView() {
      DeviceManager.getInstance().unregisterListener(this);
      super.onDestroyView();
   }

   @Override
   public void onDestroy() {
      // Resets the tab so a new instance starts on device configuration, and releases the menu
      // locked in onActivityCreated.
      selected = 0;
      unlockMenu();
      super.onDestroy();
   }

   @Override
   public void onEditClick(final int position, final Device element) {
      // Null devices are ignored; CyclicGeneric devices get a warning screen instead of going
      // straight to renaming.
      if ((element != null) && (!fragmentAdded)) {
         if (element instanceof CyclicGeneric) {
            // Show Warning
            showCyclicWarning(element);
            fragmentAdded = true;
         }
         else {
            final Bundle bundle = new Bundle();
            bundle.putString("deviceUrl", element.getDeviceUrl());
            ConnexoonFragment fragment;
            // Timed on/off devices and lights use their own rename screen; every other device uses
            // the generic one.
            if (element instanceof TimedOnOff || element instanceof TimedOnOffLight) {
                fragment = new DeviceRenameFragmentTimed();
            } else {
                fragment = new DeviceRenameFragmentNew();
            }
            fragment.setArguments(bundle);
            replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
            fragmentAdded = true;
         }
      }
   }

   @Override
   public void onDeleteClick(final int position, final Device element) {
      if (!fragmentAdded) {
         Bundle bundle = new Bundle();
         bundle.putString("deviceUrl", element.getDeviceUrl());
         SettingsDeleteFragment fragment = new SettingsDeleteFragment();
         fragment.setArguments(bundle);
         replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
         fragmentAdded = true;
      }
   }

   /**
    * Does not set fragmentAdded itself; onEditClick sets it after calling this.
    */
   private void showCyclicWarning(Device element) {
       Bundle bundle = new Bundle();
       bundle.putString("deviceUrl", element.getDeviceUrl());
       RenameCyclicDeviceWarningFragment fragment = new RenameCyclicDeviceWarningFragment();
       fragment.setArguments(bundle);
       replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
   }
   
   @Override
   public void onDeviceEvent(final List<String> deviceUrls) {
      refreshAdapter();
   }

   @Override
   public void onDeviceRemoved(final String deviceUrl) {
      refreshAdapter();
   }

   @Override
   public void onDeviceCreated(final String deviceUrl) {
      refreshAdapter();
   }

   @Override
   public void onDeviceUpdated(final String deviceUrl) {
      refreshAdapter();
   }

   @Override
   public void onDeviceStateChanged(final String deviceUrl, final List<DeviceState> states) {
   }

   @Override
   public void onDeviceAttributeChanged(final String deviceUrl, final List<DeviceAttribute> attributes) {
   }

   @Override
   public void onClick(final View v) {
      // A click on any other view leaves `selected` unchanged but still reapplies the adapter and
      // header colours.
      switch (v.getId()) {
      case R.id.txt_config: {
         selected = 0;
         break;
      }
      case R.id.txt_systemio: {
         selected = 1;
         break;
      }
       case R.id.txt_service: {
         selected = 2;
         break;
      }
      default: {
         break;
      }
      }
      setAdapter();
      setTitleBehaviour();
   }

   @Override
   public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      // Count of whichever adapter is currently shown, which differs per tab.
      int size = parent.getAdapter().getCount();
      switch (selected) {
      case 1: {
         CEnums.SystemIoType type;
         // Maps row 0 to SEND, 1 to GENERATE, 2 to RECEIVE; any further row falls back to SEND.
         switch (position) {
         case 0: {
            type = CEnums.SystemIoType.SEND;
            break;
         }
         case 1: {
            type = CEnums.SystemIoType.GENERATE;
            break;
         }
         case 2: {
            type = CEnums.SystemIoType.RECEIVE;
            break;
         }
         default: {
            type = CEnums.SystemIoType.SEND;
            break;
         }
         }
         replaceFragment(new SettingsStepOneFragment(type), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
         break;
      }
      case 2: {
         // The chosen service is stored in ServicesActivity before its intro screen starts, the
         // same order used by the forced path in onResume.
         ServicesActivity.Services type = mServiceAdapter.getItem(position);
         ServicesActivity.setServiceType(type);
         getActivity().startActivity(new Intent(getActivity(), ServicesIntroActivity.class));
         break;
      }
      // For example, with 4 rows only position 3 (size 4 minus 1) opens the flow; tapping rows 0
      // to 2 does nothing in this method.
      default: {
         // the last row of the device list opens the add-device flow
         if (size - 1 == position) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showNumber", false);
            AddDeviceStep0Fragment fragment = new AddDeviceStep0Fragment();
            fragment.reset();
            fragment.setArguments(bundle);
            replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
         }
         break;
      }
      }
   }

   private void setAdapter() {
      switch (selected) {
      case 1: {
         mList.setAdapter(mIoAdapter);
         break;
      }
      case 2: {
         mList.setAdapter(mServiceAdapter);
         break;
      }
      default: {
         mList.setAdapter(mAdapter);
         break;
      }
      }
   }

   /**
    * Exactly one header gets dark text on white and the other two get grey on light grey; the
    * default case covers tab 0 and any unexpected value.
    */
   private void setTitleBehaviour() {
      switch (selected) {
      case 1: {
         mSystemio.setTextColor(getColor(R.color.text_dark));
         mSystemio.setBackgroundColor(Color.WHITE);
         mConfig.setTextColor(getColor(R.color.grey));
         mConfig.setBackgroundColor(getColor(R.color.grey_light));
         mService.setTextColor(getColor(R.color.grey));
         mService.setBackgroundColor(getColor(R.color.grey_light));
         break;
      }
      case 2: {
         mSystemio.setTextColor(getColor(R.color.grey));
         mSystemio.setBackgroundColor(getColor(R.color.grey_light));
         mConfig.setTextColor(getColor(R.color.grey));
         mConfig.setBackgroundColor(getColor(R.color.grey_light));
         mService.setTextColor(getColor(R.color.text_dark));
         mService.setBackgroundColor(Color.WHITE);
         break;
      }
      default: {
         mSystemio.setTextColor(getColor(R.color.grey));
         mSystemio.setBackgroundColor(getColor(R.color.grey_light));
         mConfig.setTextColor(getColor(R.color.text_dark));
         mConfig.setBackgroundColor(Color.WHITE);
         mService.setTextColor(getColor(R.color.grey));
         mService.setBackgroundColor(getColor(R.color.grey_light));
         break;
      }
      }
   }

   private void refreshAdapter() {
      // Posting defers the notify to the handler's looper; the system and service adapters are
      // never refreshed here.
      mHandler.post(new Runnable() {

         @Override
         public void run() {
            mAdapter.notifyDataSetChanged();

         }
      });
   }
}
