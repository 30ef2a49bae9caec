package com.lorvivik.connexoon.fragments;

/**
 * A page of the home screen's pager (ambiances, time, sensors): it reacts to the home screen's edit
 * button and to the request to switch the geofence off.
 */
public abstract class ConnexoonPagerFragment extends ConnexoonFragment {

    /** The home screen's edit button was tapped while this page shows. */
    protected abstract void onHomeEditClicked();

    /** The user confirmed switching the geofence off from the home screen. */
    protected abstract void onDisableFence();
}
