package com.lorvivik.connexoon.models;

import com.drarefen.epos.models.SetupTrigger;

/**
 * One row of the smart automation list: a trigger of a device, or the add row that closes the device's group.
 * The group count is the id of the device's group, shared by its rows (their sticky header); the add row's label
 * is the device's, which the list shows in the header.
 */
public class SmartAutomationItem {

    private String mDeviceUrl;
    private SetupTrigger mTrigger;
    private boolean mIsAddButton;
    private long mId;

    public SmartAutomationItem(String deviceUrl, SetupTrigger trigger, int groupCount) {
        mDeviceUrl = deviceUrl;
        mTrigger = trigger;
        // Every row of a group gets the same group count as its id.
        mId = groupCount;
    }

    /**
     * An add row has no device url and no trigger until setDeviceUrl is called.
     */
    public SmartAutomationItem(boolean isAddButton, String label, int groupCount) {
        mIsAddButton = isAddButton;
        mId = groupCount;
    }

    /**
     * Null for an add row.
     */
    public SetupTrigger getTrigger() {
        return mTrigger;
    }

    public String getDeviceUrl() {
        return mDeviceUrl;
    }

    public void setDeviceUrl(String deviceUrl) {
        mDeviceUrl = deviceUrl;
    }

    public boolean isAddButton() {
        return mIsAddButton;
    }

    /**
     * Not unique to a row: all the rows of a group share it.
     */
    public long getId() {
        return mId;
    }
}
