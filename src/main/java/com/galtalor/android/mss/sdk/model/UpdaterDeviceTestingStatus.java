package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection;

import java.util.Map;

/**
 * Updater object to get testing information
 */
public class UpdaterDeviceTestingStatus extends UpdaterWithJavaReflection<GaltalorDiagnosis> {

    /**
     * There are no setters, so these fields can only be filled by reflection or a parser, never by
     * a caller.
     */
    private String main_status = null;
    private String main_message = null;
    private Boolean device_diagnosis_available = null;
    private Boolean device_diagnosis_expired = null;
    private Map<String,String> main_message_vars = null;

    /**
     * Constructor of special updater object
     */
    public UpdaterDeviceTestingStatus() {
        // Field names here are matched against GaltalorDiagnosis.
        super(GaltalorDiagnosis.class);
    }
}
