/*
 * Callback contract for a device view: its dismissal, a click on the JSW list, and a request to
 * show the stretch dialog.
 */
package com.lorvivik.connexoon.interfaces;

public interface IDeviceViewListener {
    void OnDismiss();

    void OnJSWListClicked();

    void showStretchDialog();
}
