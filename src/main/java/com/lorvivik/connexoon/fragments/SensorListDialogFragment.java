/*
 * Hosts a non-cancelable SensorListDialog built for a url. The url is passed to the constructor,
 * saved in onSaveInstanceState and restored in onCreate. As a result, onCreateDialog still has it
 * after the system recreates the fragment with the empty constructor.
 */
package com.lorvivik.connexoon.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorvivik.connexoon.dialog.ConnexoonDialogFragment;
import com.lorvivik.connexoon.dialog.SensorListDialog;

public class SensorListDialogFragment extends ConnexoonDialogFragment implements TextView.OnEditorActionListener {

    public static String TAG = DeviceDetailDialogFragment.class.getName();
    private String url = null;
    private static final String STATE_URL = "url";

    /**
     * The framework uses this constructor when it recreates the fragment; the url then comes from
     * saved state.
     */
    public SensorListDialogFragment() {
    }

    /**
     * The url is saved with the instance state, so a system-recreated instance gets it back.
     */
    public SensorListDialogFragment(String url) {
        super();
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keeps the current url when the bundle lacks the key.
            url = savedInstanceState.getString(STATE_URL, url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_URL, url);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SensorListDialog dialog = new SensorListDialog(getActivity(), url);
        // The back key cannot dismiss the dialog, so the dialog has to close itself.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false, so editor actions get their default handling.
        return false;
    }
}
