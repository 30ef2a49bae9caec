/*
 * Identifies a device kind by definition id, label and type, each an empty string by default.
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorDeviceDefinition {
    private String device_definition_id = "";

    private String label = "";

    private String type = "";

    public String getDeviceDefinitionId() {
        return device_definition_id;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }
}
