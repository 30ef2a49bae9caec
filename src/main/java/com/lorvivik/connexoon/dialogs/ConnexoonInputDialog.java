package com.lorvivik.connexoon.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.lorvivik.connexoon.R;

/**
 * A dialog with a title, a text field and no/yes buttons (layout dialog_input); the caller finds its views and sets
 * their listeners.
 */
public class ConnexoonInputDialog extends Dialog {

    public ConnexoonInputDialog(Activity activity) {
        super(activity);
        // requestWindowFeature has to precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
    }
}
