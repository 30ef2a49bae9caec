package com.galtalor.android.mss.sdk;

/**
 * Listener to fetch data stored in Data Manager
 */
public interface ApiDataListener extends ApiDataListenerBase<GaltalorData> {

    /**
     * Callback that provide new GaltalorData <br>
     * This can be triggered by API calls, MQTT or local database reading <br>
     * When data is read from local database, it might be out dated and refreshData data is read
     * shortly after <br>
     *
     * @param data data that has been updated
     * @param refreshData true if data is planned to be refreshed, false if this is final
     */
    void onDataUpdate(GaltalorData data, boolean refreshData);
}
