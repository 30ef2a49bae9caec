/*
 * Edits the user name. The field is prefilled from ConfigManager, and both save and back act only
 * while the trimmed input passes TextValidator. Offline, a save writes only the static
 * Connexoon.DEMO_USERNAME. Online, it writes to ConfigManager and LocalPreferenceManager and then
 * calls onUserNameChanged with the old and new names. Either way the back stack is popped
 * afterwards.
 */
package com.lorvivik.connexoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drarefen.epos.agent.EPOSAgent;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.utils.TextValidator;

public class UserNameFragment extends ConnexoonFragment implements View.OnClickListener {

   private EditText mInput;

   private Button mSave;

   private ImageButton mBack;

   /**
    * Name loaded when the screen opens; it is passed as the old name to onUserNameChanged and is
    * not updated after a save.
    */
   private String userName;

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_username, container, false);
      mInput = (EditText) view.findViewById(R.id.username);
      mSave = (Button) view.findViewById(R.id.save);
      mBack = (ImageButton) view.findViewById(R.id.imgbtn_back);
      return view;
   }

   @Override
   public void onActivityCreated(final Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      mSave.setOnClickListener(this);
      mBack.setOnClickListener(this);
      userName = ConfigManager.getInstance().getUserName();
      mInput.setText(userName);
      TextValidator.handleValidString(mInput, mSave);
   }

   @Override
   public boolean onBackPressed() {
      // Returns true while the trimmed input is invalid, the inverse of isVaidUserName.
      return !isVaidUserName();
   }

   @Override
   public void onClick(final View v) {
      switch (v.getId()) {
      case R.id.save: {
         if (isVaidUserName()) {
            // The saved value is the raw text, not the trimmed string that was validated, so
            // surrounding spaces are stored.
            String newUserName = mInput.getText().toString();
            // The offline branch skips the persistent stores and the onUserNameChanged hook.
            if (EPOSAgent.isOffLine()) {
               //set name
               Connexoon.DEMO_USERNAME = newUserName;
            }
            else {
               ConfigManager.getInstance().setUserNameAndSaveToMemory(newUserName);
               LocalPreferenceManager.getInstance().setUserName(newUserName);
               onUserNameChanged(userName, newUserName);
            }
            getSupport().popBackStackImmediate();
         }
         break;
      }
      case R.id.imgbtn_back: {
         // With invalid input the back button does nothing and the user stays on this screen.
         if (isVaidUserName()) {
            getSupport().popBackStackImmediate();
         }
         break;
      }
      default: {
         break;
      }
      }
   }

   private boolean isVaidUserName() {
      // Trimmed before validation, so leading and trailing spaces do not affect whether the name
      // is accepted.
      return TextValidator.isValidString(mInput.getText().toString().toString().trim());
   }

   /**
    * Empty hook for subclasses; called only after an online save, after both stores have been
    * updated.
    */
   protected void onUserNameChanged(final String oldName, final String newName) {

   }
}
