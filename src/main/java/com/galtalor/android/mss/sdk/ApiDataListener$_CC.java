package com.galtalor.android.mss.sdk;

public final /* synthetic */ class ApiDataListener$_CC {
    /**
     * Routes the BaseData overload to the GaltalorData one. The cast throws ClassCastException for
     * any other BaseData.
     */
    public static void $default$onDataUpdate(ApiDataListener _this, BaseData data, boolean refreshData) {
        _this.onDataUpdate((GaltalorData) data, refreshData);
    }
}
