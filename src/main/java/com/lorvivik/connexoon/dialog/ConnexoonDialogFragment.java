package com.lorvivik.connexoon.dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialog fragments. IS_SHOWING is true from show() until the dialog is
 * dismissed, so the screens open no second device dialog over the first.
 */
public class ConnexoonDialogFragment extends DialogFragment
{
    /**
     * This flag is static, so one flag covers every dialog of the app.
     */
    public static boolean IS_SHOWING = false;

    @Override
    public void show(@NonNull FragmentManager manager, String tag)
    {
        // The flag is set before the show transaction is committed, so a second tap arriving
        // meanwhile already sees it.
        IS_SHOWING = true;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // The flag is cleared only after the base dismissal has run.
        IS_SHOWING = false;
    }
}
