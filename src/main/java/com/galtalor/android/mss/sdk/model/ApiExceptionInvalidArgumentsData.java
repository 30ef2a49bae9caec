/*
 * Holds the invalid fields of an invalid-arguments error. The list starts empty rather than null,
 * so callers can test isEmpty directly.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class ApiExceptionInvalidArgumentsData {
    private List<ApiExceptionInvalidArgumentsDataField> invalid_fields;

    public ApiExceptionInvalidArgumentsData() {
        invalid_fields = new ArrayList<>();
    }

    public List<ApiExceptionInvalidArgumentsDataField> getInvalidFields() {
        return invalid_fields;
    }
}
