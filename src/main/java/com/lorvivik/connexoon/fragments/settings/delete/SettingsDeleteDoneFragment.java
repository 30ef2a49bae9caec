/*
 * Shows the result screen of a device deletion in one of two modes, chosen by the arguments set
 * through newInstance. In warning mode the device is still in use: the Detail button lists its
 * linked triggers and rules, and OK starts the real delete. Otherwise the screen shows a success
 * message, and OK pops back in the wizard. onCreateView reads the arguments and resolves the
 * device by URL, and onActivityCreated fills in the texts. deleted() registers this fragment with
 * DeviceManager, and onDeviceRemoved later switches the screen to the success view through
 * resetToDeleted.
 */
package com.lorvivik.connexoon.fragments.settings.delete;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.fragments.SettingsFragment;

import java.util.List;

public class SettingsDeleteDoneFragment extends ConnexoonFragment
    implements View.OnClickListener, DeviceManagerListener {

  private TextView mTitle;

  private TextView mText;

  private TextView mStep;

  private Button mOk;

  private Button mCancel;

  private Button mDetail;

  private boolean showWarning = false;

  private boolean isSensor = false;

  /**
   * When true, onBackPressed consumes Back; this is set in success mode and while a delete is
   * running.
   */
  private boolean blockBack = false;

  /**
   * isSensor starts true here, but onCreateView replaces it with the argument value (default
   * false) whenever arguments exist.
   */
  public SettingsDeleteDoneFragment() {
    isSensor = true;
  }

  private Device device = null;

  private String deviceLabel = null;

  /**
   * Label-based variant with no deviceUrl key; these flag and label values survive onCreateView
   * only when the URL lookup returns no device.
   */
  public static SettingsDeleteDoneFragment newInstance(boolean warning, boolean sensor, String label) {
    Bundle params = new Bundle();
    params.putBoolean("showWarning", warning);
    params.putBoolean("isSensor", sensor);
    params.putString("label", label);

    SettingsDeleteDoneFragment f = new SettingsDeleteDoneFragment();
    f.setArguments(params);
    return f;
  }

  /**
   * URL-based variant; onCreateView derives isSensor and the label from the device found for this
   * URL.
   */
  public static SettingsDeleteDoneFragment newInstance(boolean warning, String url) {
    Bundle params = new Bundle();
    params.putBoolean("showWarning", warning);
    params.putString("deviceUrl", url);

    SettingsDeleteDoneFragment f = new SettingsDeleteDoneFragment();
    f.setArguments(params);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_deletedevice_deleted, container, false);

    mTitle = (TextView) v.findViewById(R.id.title);
    mText = (TextView) v.findViewById(R.id.text);
    mStep = (TextView) v.findViewById(R.id.stepnumber);
    mOk = (Button) v.findViewById(R.id.ok);
    mDetail = (Button) v.findViewById(R.id.detail);
    mCancel = (Button) v.findViewById(R.id.cancel);

    Bundle params = getArguments();

    if (params != null) {
      showWarning = params.getBoolean("showWarning", false);
      isSensor = params.getBoolean("isSensor", false);
      deviceLabel = params.getString("label", null);

      String deviceUrl = params.getString("deviceUrl", null);
      device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
      // With no device found, the argument flag and label are kept and device stays null, so
      // deleted() later starts no delete call and shows no progress dialog.
      if (device == null) {
        return v;
      }

      // A resolved device overrides any isSensor and label passed in the arguments.
      isSensor = device instanceof Sensor;
      deviceLabel = device.getLabel();
    }


    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mOk.setOnClickListener(this);
    mCancel.setOnClickListener(this);

    // Detail is hidden by default and shown only in warning mode.
    mDetail.setVisibility(View.GONE);
    if (showWarning) {
      mDetail.setVisibility(View.VISIBLE);
      mDetail.setOnClickListener(this);

      mTitle.setText(R.string.config_protocol_axis_workflow_js_error_warningtitle);
      mText.setText(R.string.config_common_js_deletestep_useddeleteconfirm);
      mStep.setVisibility(View.INVISIBLE);

    } else if (isSensor) {
      mTitle.setText(R.string.connexoon_deletedevice_label_delete_delete_sensor);

      // The ${type} placeholder takes the device label, or the generic sensor string when there is
      // no label.
      String text = getStringFromRes(R.string.config_common_js_deletestep_deletesuccess);
      if (deviceLabel == null) {
        text = text.replace("${type}", getStringFromRes(R.string.config_protocol_io_workflow_js_sensor));
      } else {
        text = text.replace("${type}", deviceLabel);
      }

      mText.setText(text);

    } else {
      String text = getStringFromRes(R.string.config_common_js_deletestep_deletesuccess);

      if (deviceLabel == null) {
        text = text.replace("${type}", getStringFromRes(R.string.config_protocol_io_workflow_js_sensor));
      } else {
        text = text.replace("${type}", deviceLabel);
      }

      mText.setText(text);
    }

    // In success mode the user can only press OK: Back is blocked and Cancel is hidden.
    if (!showWarning) {
      blockBack = true;
      mCancel.setVisibility(View.GONE);

      String textRules = getStringFromRes(R.string.config_protocol_rts_workflow_js_confirmdeletealert_rest);


      if (deviceLabel != null) {
        textRules = textRules.replace("${TYPE}", deviceLabel);
      } else {
        if (isSensor) {
          textRules = textRules.replace("${TYPE}", getStringFromRes(R.string.tahoma_view_program_program_js_edit_sensor));
        } else {
          textRules = textRules.replace("${TYPE}", getStringFromRes(R.string.config_protocol_philipshue_workflow_js_typename_bridge));
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ok:
        // The same OK button either starts the delete (warning mode) or, once showWarning is
        // false, pops back to the second fragment and clears SettingsFragment.fragmentAdded.
        if (showWarning) {
          deleted();
        } else {
          popAll(2);
          SettingsFragment.fragmentAdded = false;
        }
        break;

      case R.id.cancel:
          // Cancel pops only this entry off the back stack, returning to the previous screen.
          getSupport().popBackStackImmediate();
        break;

      case R.id.detail:
        showDetailDialog();
        break;
    }
  }

  @Override
  public boolean onBackPressed() {
    if (blockBack) {
      return true;
    }

    return false;
  }

  @Override
  public void onDestroyView() {
    // Clears the shared flag and unregisters this listener, so removal events stop reaching a
    // fragment that has lost its view.
    SettingsFragment.fragmentAdded = false;
    DeviceManager deviceManager = DeviceManager.getInstance();

    deviceManager.unregisterListener(this);

    super.onDestroyView();
  }


  /**
   * Affiche la liste des éléments liés au device
   */
  private void showDetailDialog() {

    // The first line is padded with spaces before a newline, so the linked labels start on the
    // second line of the dialog text.
    String text = "                                                " + "\n";
    text += getLinkedLabels(device);

    final Dialog sandboxDialog = new Dialog(getActivity());
    sandboxDialog.setCancelable(true);
    sandboxDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Colour value 0 is fully transparent, so only the custom layout's own background shows.
    sandboxDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    sandboxDialog.setContentView(R.layout.dialog_onebutton);
    TextView title = (TextView) sandboxDialog.findViewById(R.id.txt_dialog_device);
    Button buttonOneAnswer = (Button) sandboxDialog.findViewById(R.id.button_register);
    title.setText(text);
    buttonOneAnswer.setText(getString(R.string.config_common_js_ok));
    buttonOneAnswer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sandboxDialog.dismiss();
      }
    });

    sandboxDialog.show();
  }

  /**
   * Lance les appel pour démarrer la suppression du device
   */
  private void deleted() {
    // Back stays blocked while the delete request is pending.
    blockBack = true;
    // The listener is registered before the delete call is made, so the removal event cannot
    // arrive before anyone listens for it.
    DeviceManager.getInstance().registerListener(this);

    if (device != null) {
      if (device instanceof Sensor) {
        Gateway gateWay = GatewayManager.getInstance().getCurrentGateWay();

        // With no current gateway the sensor delete is skipped, Back is released and no progress
        // dialog is shown.
        if (gateWay != null) {
          DeviceManager.getInstance().deleteSensor(device.getDeviceUrl(), gateWay.getGateWayId());
        } else {
          blockBack = false;
          DeviceManager.getInstance().unregisterListener(this);
          return;
        }

      } else {
        DeviceManager.getInstance().deleteDevice(device.getDeviceUrl());
      }

      // mDialog is only set once a delete call has been made; onDeviceRemoved ignores events while
      // it is null.
      mDialog = showProgress(getActivity());
      mDialog.show();
    }
  }

  /**
   * Change le titre et la description une fois le device supprimé
   */
  private void resetToDeleted() {
    // Setting showWarning to false below turns the next OK press into the pop-back branch instead
    // of a second delete.
    mCancel.setVisibility(View.GONE);
    mDetail.setVisibility(View.GONE);

    mStep.setVisibility(View.VISIBLE);

    mText.setText(R.string.config_protocol_rts_workflow_js_confirmdeletealert_html);
    mTitle.setText(R.string.connexoon_deletedevice_label_delete_delete_device);

    showWarning = false;
  }

  /**
   * The Handler binds to the looper of the thread that creates the fragment; removal callbacks are
   * posted to it before they touch the views.
   */
  private Handler mHandler = new Handler();
  private Dialog mDialog;

  private String getLinkedLabels(Device device) {
    String linkedLabelsTriggers = "";

    // Each name is appended followed by a newline, for example names A and B give "A\nB\n".
    List<String> drawableIds = SettingsDeleteFragment.getAllLinkedTriggerNames(device);

    if (drawableIds.size() != 0) {

      for (String drawableId : drawableIds) {

        StringBuilder builder = new StringBuilder(linkedLabelsTriggers);
        builder.append(drawableId);
        builder.append("\n");
        linkedLabelsTriggers = builder.toString();
      }
    }

    // Linked rules are added only when the app type is WINDOW, after the trigger names.
    if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW) {

      List<String> strings = SettingsDeleteFragment.getAllLinkedRules(device);
      if (strings.size() != 0) {

        for (String string : strings) {

          StringBuilder builder = new StringBuilder(linkedLabelsTriggers);
          builder.append(string);
          builder.append("\n");
          linkedLabelsTriggers = builder.toString();
        }
      }
    }

    return linkedLabelsTriggers;
  }

  @Override
  public void onDeviceEvent(List<String> events) {

  }

  @Override
  public void onDeviceCreated(String s) {

  }

  @Override
  public void onDeviceRemoved(final String deviceUrl) {
    // Guards the post below; mHandler is set when the field is initialised, so this check only
    // matters if that field is ever cleared.
    if (mHandler == null) {
      return;
    }
    mHandler.post(new Runnable() {
      @Override
      public void run() {

        // Ignores events with an empty URL, and events that arrive before this screen has shown
        // its progress dialog.
        if (isStringEmpty(deviceUrl) || mDialog == null) {
          //Do nothing
        } else {
          // The URL match ignores case; removals of other devices leave the screen unchanged.
          if (deviceUrl.equalsIgnoreCase(device.getDeviceUrl())) {
            resetToDeleted();
            mDialog.dismiss();
          }
        }
      }
    });
  }

  @Override
  public void onDeviceUpdated(String s) {

  }

  @Override
  public void onDeviceStateChanged(String s, List<DeviceState> stateList) {

  }

  @Override
  public void onDeviceAttributeChanged(String s, List<DeviceAttribute> attributeList) {

  }
}
