package com.lorvivik.connexoon.device.interfaces;

/**
 * A page of the home screen with an edit mode.
 */
public interface CHomeFragmentListener {

    /** Switches the page's edit mode on or off. */
    void onEditClick();
}
