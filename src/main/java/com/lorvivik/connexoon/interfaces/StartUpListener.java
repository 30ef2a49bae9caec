/*
 * Callback contract for startup steps, where each call is keyed by a startup type to toggle a
 * progress indicator or to supply the Activity that should host dialogs.
 */
package com.lorvivik.connexoon.interfaces;

import android.app.Activity;

import com.lorvivik.connexoon.models.AbstractStartup;

public interface StartUpListener {
    void showProgress(final AbstractStartup.StartUpType startUpType, final boolean show);

    Activity contextForDialog(final AbstractStartup.StartUpType startUpType);
}
