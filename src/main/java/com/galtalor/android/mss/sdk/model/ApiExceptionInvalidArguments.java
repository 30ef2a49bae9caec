/*
 * Server error for invalid arguments that, when the data lists at least one invalid field, swaps
 * its localized message for the first field and its reason.
 */
package com.galtalor.android.mss.sdk.model;

import android.text.TextUtils;

import java.util.List;

public class ApiExceptionInvalidArguments extends ApiExceptionServer {
    public static final String MESSAGE = "error.invalid_arguments";

    private ApiExceptionInvalidArgumentsData data = new ApiExceptionInvalidArgumentsData();

    public ApiExceptionInvalidArgumentsData getData() {
        return data;
    }

    @Override
    public String getLocalizedMessage() {
        String raw = super.getLocalizedMessage();
        List<ApiExceptionInvalidArgumentsDataField> fields = getData().getInvalidFields();
        ApiExceptionInvalidArgumentsDataField field = fields.isEmpty() ? null : fields.get(0);

        if (field != null) {
            String value = field.getValueOrField();
            String message = "";
            if (!TextUtils.isEmpty(field.getLocalizedReason())) {
                message = field.getLocalizedReason();
            }
            // Both parts must be non-empty: value "email" with reason "must not be blank" gives
            // "email : must not be blank". Otherwise the parent message is returned unchanged.
            if (!value.isEmpty() && !message.isEmpty()) {
                raw = String.format("%s : %s", value, message);
            }
        }

        return raw;
    }
}
