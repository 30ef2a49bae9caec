package com.lorvivik.connexoon.fragments.settings;

import android.os.Bundle;
import android.view.View;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.enums.CEnums;

/**
 * Final step of the io key transfer. It shows the send or receive result, and its buttons pop the
 * back stack.
 */
public class SettingsStepFourFragment extends SettingsAlphaFragment implements View.OnClickListener {

  /**
   * Slot 0 is for SEND and slot 2 for RECEIVE; -1 marks the unused middle slot. These arrays are
   * static and the constructor writes into them, so every instance shares the last written values.
   */
  private static final int[] images = {
          R.drawable.icon_send_key_ok,
          -1,
          R.drawable.icon_remote_transfert_key_ok};
  private static final int[] descriptions = {
          R.string.config_protocol_io_workflow_js_stepkeytransfer_ok,
          -1,
          R.string.config_protocol_io_workflow_js_iocompliance_stepresult_receive_ok};

  private static final String STATE_SUCCESS = "success";

  private boolean isSuccess = true;
  private boolean isSeveralKey = false;

  /**
   * For the system's re-creation: SettingsAlphaFragment takes back the type, images and texts (so the one-key or
   * several-keys text too), and onCreate the result.
   */
  public SettingsStepFourFragment() {
  }


  /**
   * Constructeur de l'étape n°4 qui gère l'affichage des icônes et textes selon que ce soit un
   * envoi de clef ou une réception
   *
   * @param type       le type d'IO qui définit les images et textes
   * @param isSuccess si false : affiche l'icône et le texte d'échec
   * @param isSeveralKey si true : affiche le texte indiquant que plusieurs clefs ont été trouvées
   */
  public SettingsStepFourFragment(CEnums.SystemIoType type, boolean isSuccess, boolean isSeveralKey) {
    // The base class must be built first, so it gets the arrays before they are patched.
    // setParameters below then passes them again with the result-specific entries.
    super(type, images, descriptions, 4);
    this.isSuccess = isSuccess;
    this.isSeveralKey = isSeveralKey;

    if (type == CEnums.SystemIoType.SEND) {
      if (isSuccess) {
        images[0] = R.drawable.icon_send_key_ok;
        descriptions[0] = R.string.config_protocol_io_workflow_js_stepkeytransfer_ok;
      } else {
        images[0] = R.drawable.icon_send_key_ko;
        descriptions[0] = R.string.connexoon_settings_send_stepfour_fail;
      }
    } else if (type == CEnums.SystemIoType.RECEIVE) {
      if (isSuccess) {
        images[2] = R.drawable.icon_remote_transfert_key_ok;
        descriptions[2] = R.string.config_protocol_io_workflow_js_iocompliance_stepresult_receive_ok;
      } else {
        images[2] = R.drawable.icon_remote_transfert_key_ko;
        // Only a failed receive tells one key apart from several keys; a failed send uses a single
        // text.
        if (isSeveralKey) {
          descriptions[2] = R.string.config_protocol_io_workflow_js_iocompliance_stepresult_receive_ko_many;
        } else {
          descriptions[2] = R.string.config_protocol_io_workflow_js_iocompliance_stepresult_receive_ko;
        }
      }
    }

    setParameters(this.mType, images, descriptions, 4);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      isSuccess = savedInstanceState.getBoolean(STATE_SUCCESS);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(STATE_SUCCESS, isSuccess);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    initialize();
  }

  /**
   * On success the only way out is OK. On failure OK becomes "restart" and Cancel is shown in
   * orange, labelled abort for SEND or cancel for RECEIVE.
   */
  private void initialize() {
    switch (mType) {
      case SEND:
        if (isSuccess) {
          getCancelButton().setVisibility(View.GONE);
        } else {
          getOkButton().setText(R.string.tahoma_common_js_restart);
          getCancelButton().setText(R.string.tahoma_common_js_abort);
          getCancelButton().setBackgroundResource(R.drawable.btn_orange);
        }
        break;
      case RECEIVE:
        if (isSuccess) {
          getCancelButton().setVisibility(View.GONE);
        } else {
          getOkButton().setText(R.string.tahoma_common_js_restart);
          getCancelButton().setText(R.string.tahoma_common_js_cancel);
          getCancelButton().setBackgroundResource(R.drawable.btn_orange);
        }
        break;
    }
  }

  /**
   * Listener sur le bouton ok, revient en arrière dans la pile selon le résultat
   */
  @Override
  public void onOkPressed() {

    switch (mType) {
      case SEND: {
        if (isSuccess) {
          // Success leaves the wizard by popping four entries; failure pops two to restart the
          // transfer.
          popAll(4);
        } else {
          popAll(2);
        }
      }
      break;
      case RECEIVE: {
        if (isSuccess) {
          popAll(4);
        } else {
          popAll(2);
        }
      }
      break;
    }
  }

  /**
   * Listener sur le bouton cancel, revient en arrière dans la pile
   */
  @Override
  protected void onCancelPressed() {
    switch (mType) {
      case SEND:
        popAll(4);
        break;
      case RECEIVE:
        popAll(4);
        break;
    }
  }
}
